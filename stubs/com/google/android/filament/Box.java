// Stand-in for Filament's Box (see README): an axis-aligned box by centre and half extent.
package com.google.android.filament;

public class Box {
    private final float[] mCenter;
    private final float[] mHalfExtent;

    public Box(float[] center, float[] halfExtent) { mCenter = center; mHalfExtent = halfExtent; }

    public float[] getCenter() { return mCenter.clone(); }

    public float[] getHalfExtent() { return mHalfExtent.clone(); }
}
