// Stand-in for Filament's RenderableManager (see README): it knows the renderable entities of
// loaded assets, whose instance is the entity itself, and keeps their shadow flags.
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

public class RenderableManager {
    /** castShadows and receiveShadows, starting as Filament's builder defaults. */
    private final Map<Integer, boolean[]> mShadows = new HashMap<>();

    /** Gives an entity a renderable component; gltfio's AssetLoader calls it for each mesh node. */
    public void create(int entity) { mShadows.put(entity, new boolean[]{false, true}); }

    public int getInstance(int entity) { return mShadows.containsKey(entity) ? entity : 0; }

    public void setCastShadows(int i, boolean enabled) { mShadows.get(i)[0] = enabled; }

    public void setReceiveShadows(int i, boolean enabled) { mShadows.get(i)[1] = enabled; }

    void destroy(int entity) { mShadows.remove(entity); }
}
