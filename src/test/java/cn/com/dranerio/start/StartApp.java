/*
 * Prints the texts of what the app shows when it starts. The start() method starts the server and
 * launches MainActivity, then prints the consent screen and agrees. It hands the consent result
 * back to MainActivity, waits for the home feed's rows, and prints every visible text.
 */
package cn.com.dranerio.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.qianyi.MainActivity;
import cn.com.dranerio.qianyi.activity.PrivicyHomeActivity;
import cn.com.dranerio.server.QianyiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test: its name keeps it out of the suite):
 * mvn -B -q test -Dtest=StartApp
 * starts the stand-in server, launches MainActivity under Robolectric and prints the texts of the
 * views the screen shows: the consent screen at a first start (then 同意), and the home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The home feed and the slides are fetched from this server, so it must be running before
		// the launch.
		QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// at a first start the consent screen comes over the home tab: print it and agree
		Intent consent = shadowOf(activity).getNextStartedActivity();
		// Robolectric only records the intent that MainActivity started, so the consent screen is
		// built from that intent here.
		PrivicyHomeActivity screen = Robolectric.buildActivity(PrivicyHomeActivity.class, consent).setup().get();
		System.out.println("==== " + screen.getClass().getSimpleName() + " ====");
		print(screen.getWindow().getDecorView());
		screen.findViewById(cn.com.dranerio.qianyi.R.id.btn_policyagree).performClick();
		// Robolectric does not pass results between activities, so the consent screen's result
		// code and intent are delivered to MainActivity by hand.
		shadowOf(activity).receiveResult(consent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ListView feed = activity.findViewById(cn.com.dranerio.qianyi.R.id.listview);
		// the feed comes from the server: wait up to 10 s for its rows
		for (int i = 0; i < 200 && feed.getAdapter().getCount() <= feed.getHeaderViewsCount() + feed.getFooterViewsCount(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// A last 100 ms lets the list lay out its new rows before they are printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first. A view that is not shown is skipped with all its children.
	 * Only TextViews with text are printed, which includes buttons, since Button extends TextView.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
