// Stand-in for Filament's native-library loader (see README): there is no native code to load.
package com.google.android.filament;

public class Filament {
    public static void init() {}
}
