// Stand-in for Filament's EntityManager (see README): entities are plain increasing ints, 0 is none.
package com.google.android.filament;

public class EntityManager {
    private static final EntityManager sInstance = new EntityManager();
    private int mNext = 1;

    public static EntityManager get() { return sInstance; }

    public synchronized int create() { return mNext++; }
}
