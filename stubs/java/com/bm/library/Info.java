// Stand-in for PhotoView's Info (com.bm.library): where an image view sits on screen, so a
// PhotoView can zoom out of it and back into it.
package com.bm.library;

public class Info {
    final int x, y, width, height;

    Info(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
