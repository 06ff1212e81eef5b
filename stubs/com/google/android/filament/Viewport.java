// Stand-in for Filament's Viewport (see README).
package com.google.android.filament;

public class Viewport {
    public int left, bottom, width, height;

    public Viewport(int left, int bottom, int width, int height) {
        this.left = left; this.bottom = bottom; this.width = width; this.height = height;
    }
}
