// Stand-in for gltfio's UbershaderProvider (see README): no materials are built, as nothing is drawn.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;

public class UbershaderProvider {
    public UbershaderProvider(Engine engine) {}
}
