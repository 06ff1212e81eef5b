// Stand-in for Filament's Engine (see README): it creates the stand-in objects and owns the
// component managers; destroying an entity removes its components.
package com.google.android.filament;

public class Engine {
    private final TransformManager mTransformManager = new TransformManager();
    private final RenderableManager mRenderableManager = new RenderableManager();
    private final LightManager mLightManager = new LightManager();
    private boolean mValid = true;

    public static Engine create() { return new Engine(); }

    public boolean isValid() { return mValid; }

    public Renderer createRenderer() { return new Renderer(); }

    public Scene createScene() { return new Scene(); }

    public View createView() { return new View(); }

    /**
     * The entity is ignored here; Filament puts the camera component on it.
     */
    public Camera createCamera(int entity) { return new Camera(); }

    public SwapChain createSwapChain(Object surface) { return new SwapChain(); }

    public EntityManager getEntityManager() { return EntityManager.get(); }

    public TransformManager getTransformManager() { return mTransformManager; }

    public RenderableManager getRenderableManager() { return mRenderableManager; }

    public LightManager getLightManager() { return mLightManager; }

    public void destroyEntity(int entity) {
        mTransformManager.destroy(entity);
        mRenderableManager.destroy(entity);
        mLightManager.destroy(entity);
    }

    /**
     * These four destroy calls do nothing here, while Filament frees each native object.
     */
    public void destroySwapChain(SwapChain swapChain) {}

    public void destroyRenderer(Renderer renderer) {}

    public void destroyView(View view) {}

    public void destroyScene(Scene scene) {}

    public void destroy() { mValid = false; }
}
