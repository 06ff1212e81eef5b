// Stand-in for Filament's View (see README): it keeps its camera, scene and viewport; the
// rendering options have nothing to act on.
package com.google.android.filament;

public class View {
    public enum BlendMode { OPAQUE, TRANSLUCENT }

    public enum AntiAliasing { NONE, FXAA }

    public enum QualityLevel { LOW, MEDIUM, HIGH, ULTRA }

    public static class DynamicResolutionOptions {
        public boolean enabled = false;
        public QualityLevel quality = QualityLevel.LOW;
    }

    private Camera mCamera;
    private Scene mScene;
    private Viewport mViewport = new Viewport(0, 0, 0, 0);

    public void setCamera(Camera camera) { mCamera = camera; }

    public void setScene(Scene scene) { mScene = scene; }

    public void setViewport(Viewport viewport) { mViewport = viewport; }

    public Viewport getViewport() { return mViewport; }

    public void setBlendMode(BlendMode blendMode) {}

    public void setSampleCount(int count) {}

    public void setAntiAliasing(AntiAliasing type) {}

    public void setPostProcessingEnabled(boolean enabled) {}

    public void setDynamicResolutionOptions(DynamicResolutionOptions options) {}

    public void setColorGrading(ColorGrading colorGrading) {}
}
