// Stand-in for Filament's LightManager (see README): each light component, whose instance is its
// entity, keeps its intensity, direction and colour.
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

public class LightManager {
    public enum Type { DIRECTIONAL }

    public static class ShadowOptions {
        public int mapSize = 1024;
    }

    /** Intensity, direction (x, y, z) and colour (r, g, b) of each light. */
    private final Map<Integer, float[]> mLights = new HashMap<>();

    public static class Builder {
        public Builder(Type type) {}

        /**
         * Both shadow settings are ignored here, while Filament's builder applies them to the
         * light.
         */
        public Builder castShadows(boolean enable) { return this; }

        public Builder shadowOptions(ShadowOptions options) { return this; }

        public void build(Engine engine, int entity) {
            engine.getLightManager().mLights.put(entity, new float[]{100000f, 0f, -1f, 0f, 1f, 1f, 1f});
        }
    }

    public int getInstance(int entity) { return mLights.containsKey(entity) ? entity : 0; }

    public void setIntensity(int i, float intensity) { mLights.get(i)[0] = intensity; }

    public void setDirection(int i, float x, float y, float z) { set(i, 1, x, y, z); }

    public void setColor(int i, float r, float g, float b) { set(i, 4, r, g, b); }

    public float getIntensity(int i) { return mLights.get(i)[0]; }

    public float[] getDirection(int i, float[] out) { return get(i, 1, out); }

    public float[] getColor(int i, float[] out) { return get(i, 4, out); }

    private void set(int i, int at, float a, float b, float c) {
        float[] light = mLights.get(i);
        light[at] = a; light[at + 1] = b; light[at + 2] = c;
    }

    private float[] get(int i, int at, float[] out) {
        if (out == null) out = new float[3];
        System.arraycopy(mLights.get(i), at, out, 0, 3);
        return out;
    }

    void destroy(int entity) { mLights.remove(entity); }
}
