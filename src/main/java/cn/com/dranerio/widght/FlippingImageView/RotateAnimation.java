/*
 * A view animation that rotates through 0 to 360 degrees about the X, Y or Z axis with a Camera,
 * centred on a given pivot.
 */
package cn.com.dranerio.widght.FlippingImageView;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RotateAnimation extends Animation {
	private float pivotX;
	private float pivotY;
	private Mode axis;
	private Camera camera;

	public RotateAnimation(float pivotX, float pivotY, Mode axis) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.axis = axis;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		final float fromDegree = 0;
		final float toDegree = 360;

		// Linear in time: an interpolatedTime of 0.25 gives 90 degrees.
		float degrees = fromDegree
				+ (toDegree - fromDegree) * interpolatedTime;

		Matrix matrix = transformation.getMatrix();
		// save and restore keep each frame's rotation from adding onto the camera's state.
		camera.save();
		if (axis == Mode.X) {
			camera.rotateX(degrees);
		}
		if (axis == Mode.Y) {
			camera.rotateY(degrees);
		}
		if (axis == Mode.Z) {
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to the origin before the rotation and back afterwards centres the turn
		// on the pivot instead of the top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera only exists after initialize, so applyTransformation must not run before it.
		camera = new Camera();
	}

	public enum Mode {
		X, Y, Z;
	}
}
