// Stand-in for gltfio's AssetLoader (see README): it reads a glTF 2 binary's JSON chunk and
// builds an asset of entities from it; bytes that are not a glTF 2 binary give null.
package com.google.android.filament.gltfio;

import com.google.android.filament.Box;
import com.google.android.filament.Engine;
import com.google.android.filament.EntityManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class AssetLoader {
    private static final int GLB_MAGIC = 0x46546C67; // "glTF"
    private static final int CHUNK_JSON = 0x4E4F534A; // "JSON"

    private final Engine mEngine;
    private final EntityManager mEntityManager;

    /**
     * The provider is ignored here, unlike gltfio, which uses it to supply the asset's materials.
     */
    public AssetLoader(Engine engine, UbershaderProvider provider, EntityManager entityManager) {
        mEngine = engine; mEntityManager = entityManager;
    }

    /**
     * Only the JSON chunk is read, for a bounding box and one renderable per mesh node, with no
     * materials, transforms or geometry, all of which gltfio builds from the asset.
     */
    public FilamentAsset createAsset(Buffer buffer) {
        ByteBuffer glb = ((ByteBuffer) buffer).slice().order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (glb.getInt(0) != GLB_MAGIC || glb.getInt(4) != 2 || glb.getInt(16) != CHUNK_JSON) return null;
            byte[] json = new byte[glb.getInt(12)];
            glb.position(20);
            glb.get(json);
            JSONObject gltf = new JSONObject(new String(json, StandardCharsets.UTF_8));

            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            JSONArray accessors = gltf.optJSONArray("accessors");
            JSONArray meshes = gltf.optJSONArray("meshes");
            for (int m = 0; meshes != null && m < meshes.length(); m++) {
                JSONArray primitives = meshes.getJSONObject(m).getJSONArray("primitives");
                for (int p = 0; p < primitives.length(); p++) {
                    JSONObject accessor = accessors.getJSONObject(
                            primitives.getJSONObject(p).getJSONObject("attributes").getInt("POSITION"));
                    for (int k = 0; k < 3; k++) {
                        min[k] = Math.min(min[k], (float) accessor.getJSONArray("min").getDouble(k));
                        max[k] = Math.max(max[k], (float) accessor.getJSONArray("max").getDouble(k));
                    }
                }
            }

            JSONArray nodes = gltf.optJSONArray("nodes");
            int meshNodes = 0;
            for (int n = 0; nodes != null && n < nodes.length(); n++) {
                if (nodes.getJSONObject(n).has("mesh")) meshNodes++;
            }
            int[] entities = new int[meshNodes];
            for (int i = 0; i < meshNodes; i++) {
                entities[i] = mEntityManager.create();
                mEngine.getRenderableManager().create(entities[i]);
            }

            float[] center = new float[3];
            for (int k = 0; min[0] <= max[0] && k < 3; k++) center[k] = (min[k] + max[k]) / 2f;
            return new FilamentAsset(mEntityManager.create(), entities, new Box(center));
        } catch (IndexOutOfBoundsException | BufferUnderflowException | JSONException e) {
            return null;
        }
    }

    public void destroyAsset(FilamentAsset asset) {
        mEngine.destroyEntity(asset.getRoot());
        for (int entity : asset.getEntities()) mEngine.destroyEntity(entity);
    }

    /**
     * Empty here, whereas gltfio's destroy frees the loader's native resources.
     */
    public void destroy() {}
}
