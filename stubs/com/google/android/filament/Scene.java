// Stand-in for Filament's Scene (see README): it keeps the set of entities it was given.
package com.google.android.filament;

import java.util.HashSet;
import java.util.Set;

public class Scene {
    private final Set<Integer> mEntities = new HashSet<>();

    public void setSkybox(Object skybox) {}

    public void addEntity(int entity) { mEntities.add(entity); }

    public void addEntities(int[] entities) { for (int e : entities) mEntities.add(e); }

    public void removeEntities(int[] entities) { for (int e : entities) mEntities.remove(e); }

    public boolean hasEntity(int entity) { return mEntities.contains(entity); }
}
