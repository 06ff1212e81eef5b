// Stand-in for Filament's View (see README): with nothing drawn, its settings have nothing to act on.
package com.google.android.filament;

public class View {
    public enum BlendMode { OPAQUE, TRANSLUCENT }

    public enum AntiAliasing { NONE, FXAA }

    public enum QualityLevel { LOW, MEDIUM, HIGH, ULTRA }

    public static class DynamicResolutionOptions {
        public boolean enabled = false;
        public QualityLevel quality = QualityLevel.LOW;
    }

    /**
     * These setters store nothing, unlike Filament's View, which keeps each setting for rendering.
     */
    public void setCamera(Camera camera) {}

    public void setScene(Scene scene) {}

    public void setViewport(Viewport viewport) {}

    public void setBlendMode(BlendMode blendMode) {}

    public void setSampleCount(int count) {}

    public void setAntiAliasing(AntiAliasing type) {}

    public void setPostProcessingEnabled(boolean enabled) {}

    public void setDynamicResolutionOptions(DynamicResolutionOptions options) {}

    public void setColorGrading(ColorGrading colorGrading) {}
}
