// Stand-in for Filament's Box (see README): an axis-aligned box, of which the app reads the centre.
package com.google.android.filament;

public class Box {
    private final float[] mCenter;

    public Box(float[] center) { mCenter = center; }

    public float[] getCenter() { return mCenter.clone(); }
}
