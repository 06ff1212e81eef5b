// Stand-in for gltfio's ResourceLoader (see README): the stand-in assets have no textures or
// buffers to upload.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;

public class ResourceLoader {
    public ResourceLoader(Engine engine) {}

    public ResourceLoader loadResources(FilamentAsset asset) { return this; }

    public void destroy() {}
}
