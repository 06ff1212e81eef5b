// Stand-in for Filament's TransformManager (see README): it keeps the matrix set for each entity,
// whose instance is the entity itself.
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

public class TransformManager {
    private final Map<Integer, float[]> mTransforms = new HashMap<>();

    public int getInstance(int entity) { return entity; }

    public void setTransform(int i, float[] localTransform) { mTransforms.put(i, localTransform.clone()); }

    public float[] getTransform(int i, float[] out) {
        float[] m = mTransforms.get(i);
        if (out == null) out = new float[16];
        if (m != null) System.arraycopy(m, 0, out, 0, 16);
        return out;
    }

    void destroy(int entity) { mTransforms.remove(entity); }
}
