// Stand-in for Filament's ColorGrading (see README): nothing is graded, as nothing is drawn.
package com.google.android.filament;

public class ColorGrading {
    public enum ToneMapping { ACES_LEGACY }

    public static class Builder {
        public Builder toneMapping(ToneMapping toneMapping) { return this; }

        public ColorGrading build(Engine engine) { return new ColorGrading(); }
    }
}
