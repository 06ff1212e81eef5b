// Stand-in for Filament's Renderer (see README): it draws nothing, keeps a copy of its clear
// options, and a frame begins only on a swap chain.
package com.google.android.filament;

public class Renderer {
    public static class ClearOptions {
        public float[] clearColor = {0.0f, 0.0f, 0.0f, 0.0f};
        public boolean clear = false;
    }

    private final ClearOptions mClearOptions = new ClearOptions();

    public void setClearOptions(ClearOptions options) {
        mClearOptions.clear = options.clear;
        mClearOptions.clearColor = options.clearColor.clone();
    }

    public ClearOptions getClearOptions() { return mClearOptions; }

    public boolean beginFrame(SwapChain swapChain, long frameTimeNanos) { return swapChain != null; }

    public void render(View view) {}

    public void endFrame() {}
}
