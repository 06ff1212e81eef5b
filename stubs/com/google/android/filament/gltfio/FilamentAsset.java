// Stand-in for gltfio's FilamentAsset (see README): a root entity, one renderable entity per mesh
// node, and the bounding box of the POSITION accessors.
package com.google.android.filament.gltfio;

import com.google.android.filament.Box;

public class FilamentAsset {
    private final int mRoot;
    private final int[] mEntities;
    private final Box mBoundingBox;

    FilamentAsset(int root, int[] entities, Box boundingBox) {
        mRoot = root; mEntities = entities; mBoundingBox = boundingBox;
    }

    public int getRoot() { return mRoot; }

    public int[] getEntities() { return mEntities.clone(); }

    public Box getBoundingBox() { return mBoundingBox; }

    public void releaseSourceData() {}
}
