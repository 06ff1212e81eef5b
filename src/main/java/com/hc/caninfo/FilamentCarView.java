/*
 * Draws a glTF car over a tiled or scrolling glTF background with Filament on a SurfaceView,
 * driven by a Choreographer frame loop. Callers push vehicle data (speed, gear, roll, pitch, yaw
 * rate) through setters. Each frame turns speed and yaw rate into a virtual world position and
 * heading, places the car there, moves the background copies around it and aims the camera from a
 * smoothed chase angle. Model files are read into byte buffers on one background thread, then
 * built into Filament assets on the main thread, with isLoading blocking touches and background
 * swaps meanwhile. When speed stays on one side of 50 km/h for a second, a fade state machine
 * darkens the exposure, swaps the background and brightens it again; onResume and onPause start
 * and stop frames, and onDestroy tears everything down.
 */
package com.hc.caninfo;

import android.content.Context;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceView;

import com.google.android.filament.Camera;
import com.google.android.filament.ColorGrading;
import com.google.android.filament.Engine;
import com.google.android.filament.EntityManager;
import com.google.android.filament.Filament;
import com.google.android.filament.LightManager;
import com.google.android.filament.RenderableManager;
import com.google.android.filament.Renderer;
import com.google.android.filament.Scene;
import com.google.android.filament.SwapChain;
import com.google.android.filament.View;
import com.google.android.filament.Viewport;
import com.google.android.filament.android.DisplayHelper;
import com.google.android.filament.android.UiHelper;
import com.google.android.filament.gltfio.AssetLoader;
import com.google.android.filament.gltfio.FilamentAsset;
import com.google.android.filament.gltfio.ResourceLoader;
import com.google.android.filament.gltfio.UbershaderProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All Filament objects are created in init and used from the main thread: the frame callback, the
 * surface callbacks and the posted load results. The executor only reads bytes.
 */
public class FilamentCarView extends SurfaceView {

    private static final String TAG = "FilamentCarView";

    static {
        // Runs once when the class loads. A failed native load is only logged, so the class still
        // initialises.
        try {
            Filament.init();
            System.loadLibrary("gltfio-jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to load native libraries: " + e.getMessage());
        }
    }

    /**
     * Scroll distances are in pixels: a 100 px vertical drag moves the camera height by 0.5 units,
     * and a 100 px horizontal drag turns the orbit by 20 degrees.
     */
    private static final float TOUCH_HEIGHT_FACTOR = 0.005f;
    private static final float TOUCH_ROTATION_FACTOR = 0.2f;

    // 🌟 MOTEUR GRAPHIQUE (FILAMENT)
    private Engine mEngine;
    private Renderer mRenderer;
    private Scene mScene;
    private View mView;
    private Camera mCamera;
    private SwapChain mSwapChain;
    private Choreographer mChoreographer;

    // 🌟 CHARGEURS GLB
    private AssetLoader mAssetLoader;
    private ResourceLoader mResourceLoader;

    // 🌟 ASSETS 3D (LA VOITURE)
    private FilamentAsset mCarAsset;

    // 🌟 SYSTÈME DE GRILLE (TERRAIN INFINI)
    private FilamentAsset[] mGridAssets = new FilamentAsset[20];
    /**
     * Number of leading slots in mGridAssets that applyGridData fills: 20 in warp mode, 9 in grid
     * mode. The array length of 20 caps it.
     */
    private int mCurrentGridCount = 0;
    /**
     * World units per background cell. Grid mode snaps tile positions to multiples of this, and
     * warp mode chains copies this far apart before scaling.
     */
    private static final float GRID_SIZE = 200.0f;
    /**
     * Grid mode visits (2r+1)^2 cells in x-major order but stops placing once mCurrentGridCount
     * assets are used, so radius 1 uses exactly 9.
     */
    private int mGridRadius = 1;
    /**
     * Fade rate per second: the factor goes from 1 to 0 in 1 / 2.0 = 0.5 s, and back up in another
     * 0.5 s.
     */
    private static final float TRANSITION_SPEED = 2.0f;

    /**
     * One thread, so file reads run one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set before a read is queued and cleared in the main-thread result. While true, onTouchEvent
     * swallows touches and changeBackground ignores requests.
     */
    private boolean isLoading = false;

    private DisplayHelper mDisplayHelper;
    private UiHelper mUiHelper;

    /**
     * Entity ids of the four directional lights made in createLights. updateSceneLighting and
     * setCustomLightIntensity address them by these ids.
     */
    private int mKeyLightEntity, mFillLightEntity, mBackLightEntity, mRimLightEntity;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    /**
     * Car scale. mCameraY below is used both as the car's vertical position and as the camera's
     * look-at height.
     */
    private float mScaleVal = 1.5f;
    private float mCameraY = -1.5f;
    private float mInitialRotY = -90.0f;
    private static final float GRID_Y = -2.0f;

    // Configuration Caméra Visuelle
    private float mCameraDist = 6.5f;
    /**
     * The camera sits mCameraDist units behind the car horizontally and mCameraHeight above
     * mCameraY. Pinch clamps the distance to 2..20, and drag clamps the height to 0.1..10.
     */
    private float mCameraHeight = 1.2f;

    // Réglages FOV Dynamique
    private double mBaseFov = 60.0;
    /**
     * Eased toward the target FOV by FOV_SMOOTH_FACTOR once per frame. The easing is per frame,
     * not per second, so it converges faster at higher frame rates.
     */
    private double mSmoothedFov = 60.0;
    private static final double FOV_SMOOTH_FACTOR = 0.05;

    // Réglages Respiration Voiture
    private double mGForceLatSens = 10.0;
    /**
     * Degrees of tilt per unit of lateral and longitudinal input in updateCarMotion.
     */
    private double mGForceLongSens = 10.0;
    private double mYawSensibility = 1.0;
    /**
     * Inputs whose magnitude is below this are treated as zero before the gains apply.
     */
    private double mDeadZone = 0.05;
    /**
     * Fraction of the remaining gap to the target closed on each updateCarMotion call.
     */
    private double mSmoothFactor = 0.1;
    private double mSmoothedRoll = 0.0;
    private double mSmoothedPitch = 0.0;

    // Réglages : CAMÉRA FLUIDE & WARP
    private double mCameraHeading = 0.0;
    private float mCameraSmoothFactor = 0.05f; // Ajuste tranquillement le suivi caméra (évite le saut sec)
    /**
     * Speed low-passed with a time-based factor, used for the FOV widening and the warp stretch.
     */
    private double mSmoothedSpeedForFov = 0.0;
    /**
     * Distance accumulated in warp mode. Only its remainder modulo one scaled tile length is used.
     */
    private double mWarpDist = 0.0;
    /**
     * Background file now shown. The frame loop compares it to choose the speed-driven swap
     * target.
     */
    private String mCurrentEnvName = "";

    // Machine a états et Transitions
    private int mTransitionState = 0; // 0=Idle, 1=FadeOut, 2=Swap, 3=FadeIn
    /**
     * 1 means full exposure and a transparent clear; 0 means zero exposure and an opaque black
     * clear.
     */
    private float mTransitionFactor = 1.0f;
    private String mPendingEnvName = "";

    // Timers pour hystérésis (Anti-clignotement)
    private double mHighSpeedTimer = 0.0;
    /**
     * Seconds spent continuously at or below 50 km/h while on the fast background; like the
     * high-speed timer, it resets on any frame that breaks the streak.
     */
    private double mLowSpeedTimer = 0.0;

    /**
     * Full-strength exposure. The frame loop scales shutter and ISO by mTransitionFactor during
     * fades.
     */
    private float mAperture = 16.0f;
    private float mShutterSpeed = 1.0f / 125.0f;
    private float mIso = 200.0f;

    /**
     * Its clearColor is the mClearColor array itself, so the frame loop's write to element 3
     * changes mClearColor too.
     */
    private final Renderer.ClearOptions mClearOptions = new Renderer.ClearOptions();
    private final float[] mClearColor = {0.0f, 0.0f, 0.0f, 0.0f};

    // Caméra Libre
    private double mUserOrbitYaw = 0.0;
    /**
     * Width over height from onResized; the frame loop reuses it for every projection.
     */
    private double mAspectRatio = 1.0;
    /**
     * Chooses the chained, stretched starfield layout over the snapped grid, and also turns off
     * the speed-based FOV widening.
     */
    private boolean mUseWarpEffect = false;

    // ÉTATS VOITURE
    private double mPitch = 0.0, mRoll = 0.0, mYawRate = 0.0;
    /**
     * Always a magnitude in km/h. Reverse travel comes from mIsReverse.
     */
    private float mSpeedKmh = 0.0f;
    private boolean mIsReverse = false;

    // GPS / MONDE VIRTUEL
    private double mWorldX = 0.0;
    /**
     * Car position in the world plane, integrated each frame from speed and heading.
     */
    private double mWorldZ = 0.0;
    /**
     * Degrees, integrated from the yaw rate. Not wrapped, so it can grow without bound; the camera
     * wraps only the difference.
     */
    private double mWorldHeading = 0.0;

    // 🌟 VARIABLES DE SNAP QUANTIFIÉ (L'asset de référence)
    private float mGridOffsetX = 0.0f;
    /**
     * Minus the bounding-box center of the first background copy, so each copy's center lands on
     * its computed position.
     */
    private float mGridOffsetY = 0.0f;
    private float mGridOffsetZ = 0.0f;
    private float mLastGridSnapX = -9999f;
    private float mLastGridSnapZ = -9999f;

    /**
     * Reused every frame so no arrays are allocated per frame. Column-major, as
     * android.opengl.Matrix uses.
     */
    private final float[] mCarMatrix = new float[16];
    private final float[] mGridMatrix = new float[16];

    /**
     * 0 means no previous frame, so the first frame gets dt = 0. It is not reset on pause, so the
     * first frame after a resume is capped by the 0.1 s clamp.
     */
    private long mLastFrameTimeNanos = 0;

    public interface OnModelLoadedListener { void onLoaded(); }

    /**
     * direction and color each need at least three elements. The arrays are kept by reference.
     */
    public static class LightConfig {
        public float intensity; public float[] direction; public float[] color;
        public LightConfig(float i, float[] d, float[] c) { this.intensity = i; this.direction = d; this.color = c; }
    }

    /**
     * When isCustomFile is true, fileName is parsed as a content URI; otherwise it is an asset
     * path. envFileName is always an asset path.
     */
    public static class ModelParams {
        public String fileName; public boolean isCustomFile; public float scale, cameraY, initialRotY;
        public LightConfig keyLight, fillLight, backLight, rimLight;
        public String envFileName; public boolean useWarp;
        public ModelParams(String f, boolean isCustom, float s, float y, float r, LightConfig k, LightConfig fi, LightConfig b, LightConfig rim, String env, boolean warp) {
            this.fileName = f; this.isCustomFile = isCustom; this.scale = s; this.cameraY = y; this.initialRotY = r;
            this.keyLight = k; this.fillLight = fi; this.backLight = b; this.rimLight = rim; this.envFileName = env; this.useWarp = warp;
        }
    }

    // 🌟 SPEED & LOGIC LOOP
    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Nothing is simulated or drawn until the surface has a swap chain, but the callback
            // still reposts itself at the end.
            if (mUiHelper.isReadyToRender() && mSwapChain != null) {
                if (mLastFrameTimeNanos == 0) mLastFrameTimeNanos = frameTimeNanos;
                // Example: frames 16,666,667 ns apart give dt ≈ 0.0167 s. The 0.1 s cap keeps a
                // stall from jumping the car far in one step.
                double dt = (frameTimeNanos - mLastFrameTimeNanos) / 1_000_000_000.0;
                mLastFrameTimeNanos = frameTimeNanos;
                if (dt > 0.1) dt = 0.1;

                // 🌟 HYSTÉRÉSIS SPEED SWAP
                if (mTransitionState == 0) {
                    // Hysteresis: the swap needs a full second of uninterrupted frames past 50
                    // km/h, and one frame on the other side resets the timer. It is only checked
                    // while no transition is running.
                    if ("stars.glb".equals(mCurrentEnvName)) {
                        if (mSpeedKmh > 50.0f) {
                            mHighSpeedTimer += dt;
                            if (mHighSpeedTimer >= 1.0) { changeBackground("starsb.glb"); mHighSpeedTimer = 0; }
                        } else mHighSpeedTimer = 0;
                    } else if ("starsb.glb".equals(mCurrentEnvName)) {
                        if (mSpeedKmh <= 50.0f) {
                            mLowSpeedTimer += dt;
                            if (mLowSpeedTimer >= 1.0) { changeBackground("stars.glb"); mLowSpeedTimer = 0; }
                        } else mLowSpeedTimer = 0;
                    }
                }

                // 🌟 CYCLE DE TRANSITION
                if (mTransitionState == 1) {
                    // At dt = 1/60 the factor drops by about 0.033 per frame, reaching 0 after
                    // about 30 frames. Then state 2 holds it at 0 until the swap result sets state
                    // 3.
                    mTransitionFactor -= dt * TRANSITION_SPEED;
                    if (mTransitionFactor <= 0) { mTransitionFactor = 0; mTransitionState = 2; swapBackgroundAsset(); }
                } else if (mTransitionState == 3) {
                    mTransitionFactor += dt * TRANSITION_SPEED;
                    if (mTransitionFactor >= 1) { mTransitionFactor = 1; mTransitionState = 0; }
                } else if (mTransitionState == 2) mTransitionFactor = 0.0f;
                else mTransitionFactor = 1.0f;

                // At factor 0.5, exposure uses ISO 100 and shutter 1/250 s. ISO below 1 is forced
                // to 0 so the faded-out frame goes fully dark.
                float currentIso = mIso * mTransitionFactor;
                float currentShutter = mShutterSpeed * mTransitionFactor;
                if (currentIso < 1.0f) currentIso = 0.0f;
                mCamera.setExposure(mAperture, currentShutter, currentIso);

                // The view blends translucently with no skybox, so alpha 0 shows what lies behind
                // the surface and alpha 1 clears to opaque black during the swap.
                float bgAlpha = 1.0f - mTransitionFactor;
                mClearOptions.clearColor[3] = bgAlpha;
                mRenderer.setClearOptions(mClearOptions);

                // Math Physique & Horizon Stable
                double effectiveSpeedMs = mSpeedKmh / 3.6;
                if (mIsReverse) effectiveSpeedMs = -effectiveSpeedMs;
                double deltaDist = effectiveSpeedMs * dt;

                // A positive yaw rate lowers the heading. At heading 0 the car moves toward -Z,
                // and at heading 90 toward -X.
                mWorldHeading -= mYawRate * mYawSensibility * dt;
                double headingRad = Math.toRadians(mWorldHeading);
                mWorldX -= Math.sin(headingRad) * deltaDist;
                mWorldZ -= Math.cos(headingRad) * deltaDist;

                // LISSAGE CAMÉRA PROPRE
                double diff = mWorldHeading - mCameraHeading;
                while (diff > 180.0) diff -= 360.0;
                while (diff < -180.0) diff += 360.0;
                double smoothness = mCameraSmoothFactor;
                // With the default 0.05, a gap over 10 degrees uses 0.2 per frame so the camera
                // catches up. The 0.4 cap bounds larger factors.
                if (Math.abs(diff) > 10.0) smoothness = Math.min(mCameraSmoothFactor * 4.0, 0.4);
                mCameraHeading += (diff * smoothness);

                // The camera goes on the side opposite the travel direction, so it trails the car.
                // Adding mUserOrbitYaw swings it around the car.
                double lookAngleRad = Math.toRadians(mCameraHeading + mUserOrbitYaw);
                double camX = mWorldX + (Math.sin(lookAngleRad) * mCameraDist);
                double camZ = mWorldZ + (Math.cos(lookAngleRad) * mCameraDist);

                // FOV DYNAMIQUE
                double alphaTime = 1.0 - Math.exp(-dt * 2.0);
                mSmoothedSpeedForFov += (mSpeedKmh - mSmoothedSpeedForFov) * alphaTime;
                // In grid mode, 100 km/h gives 60 + 35 = 95 degrees, and the 110 cap is reached
                // near 143 km/h. Warp mode stays at the base FOV.
                double targetFov = mUseWarpEffect ? mBaseFov : mBaseFov + (Math.abs(mSmoothedSpeedForFov) * 0.35);
                if (!mUseWarpEffect && targetFov > 110) targetFov = 110;
                mSmoothedFov += (targetFov - mSmoothedFov) * FOV_SMOOTH_FACTOR;
                mCamera.setProjection(mSmoothedFov, mAspectRatio, 0.1, 5000.0, Camera.Fov.VERTICAL);

                // ═══════════════════════════════════════════════════════════
                // 🌟 RENDU DU FOND (MATRIX UNIQUE SUR GLTFIO)
                // ═══════════════════════════════════════════════════════════
                if (mGridAssets[0] != null) {
                    if (mUseWarpEffect) {
                        // MODE STARFIELD (Warp Continu)
                        float linearScale = 1.0f + (Math.abs((float)mSmoothedSpeedForFov) / 50.0f);
                        mWarpDist += (effectiveSpeedMs + 0.1) * dt * 10.0;
                        float size = GRID_SIZE * linearScale;
                        // The modulo wraps the offset within one stretched tile length, so the
                        // chain of copies scrolls without ever running out.
                        float winW = ((float)mWarpDist * linearScale) % size;

                        for (int i = 0; i < mCurrentGridCount; i++) {
                            if (mGridAssets[i] == null) continue;
                            int entity = mGridAssets[i].getRoot(); // Root de l'asset GLB

                            Matrix.setIdentityM(mGridMatrix, 0);
                            // Each copy is centered on the car, turned with the world heading,
                            // then pushed i tiles back along its own Z and stretched along that
                            // axis.
                            Matrix.translateM(mGridMatrix, 0, (float) mWorldX + mGridOffsetX, GRID_Y, (float) mWorldZ + mGridOffsetZ);
                            Matrix.rotateM(mGridMatrix, 0, (float) mWorldHeading, 0.0f, 1.0f, 0.0f);
                            Matrix.translateM(mGridMatrix, 0, 0.0f, 0.0f, winW - (i * size));
                            Matrix.scaleM(mGridMatrix, 0, 1.0f, 1.0f, linearScale);

                            mEngine.getTransformManager().setTransform(mEngine.getTransformManager().getInstance(entity), mGridMatrix);
                        }
                    } else {
                        // MODE GRILLE (Snap Quantifié)
                        float snappedBaseX = (float) (Math.floor(mWorldX / GRID_SIZE) * GRID_SIZE);
                        float snappedBaseZ = (float) (Math.floor(mWorldZ / GRID_SIZE) * GRID_SIZE);
                        int assetIdx = 0;

                        for (int x = -mGridRadius; x <= mGridRadius; x++) {
                            for (int z = -mGridRadius; z <= mGridRadius; z++) {
                                if (assetIdx >= mCurrentGridCount) break;
                                if (mGridAssets[assetIdx] == null) { assetIdx++; continue; }
                                int entity = mGridAssets[assetIdx].getRoot();

                                Matrix.setIdentityM(mGridMatrix, 0);
                                Matrix.translateM(mGridMatrix, 0, (x * GRID_SIZE) + snappedBaseX + mGridOffsetX, GRID_Y, (z * GRID_SIZE) + snappedBaseZ + mGridOffsetZ);
                                mEngine.getTransformManager().setTransform(mEngine.getTransformManager().getInstance(entity), mGridMatrix);
                                assetIdx++;
                            }
                        }
                        // Cachage (0)
                        for (int i = assetIdx; i < mCurrentGridCount; i++) {
                            if (mGridAssets[i] == null) continue;
                            int entity = mGridAssets[i].getRoot();
                            Matrix.setIdentityM(mGridMatrix, 0);
                            Matrix.scaleM(mGridMatrix, 0, 0f, 0f, 0f);
                            mEngine.getTransformManager().setTransform(mEngine.getTransformManager().getInstance(entity), mGridMatrix);
                        }
                        mLastGridSnapX = snappedBaseX;
                        mLastGridSnapZ = snappedBaseZ;
                    }
                }

                // 2. VOITURE PROPULSÉE PAR GLTFIO
                if (mCarAsset != null) {
                    int carEntity = mCarAsset.getRoot();
                    Matrix.setIdentityM(mCarMatrix, 0);
                    Matrix.translateM(mCarMatrix, 0, (float) mWorldX, mCameraY, (float) mWorldZ);
                    Matrix.scaleM(mCarMatrix, 0, mScaleVal, mScaleVal, mScaleVal);
                    Matrix.rotateM(mCarMatrix, 0, mInitialRotY + (float) mWorldHeading, 0.0f, 1.0f, 0.0f);
                    Matrix.rotateM(mCarMatrix, 0, (float) -mPitch, 1.0f, 0.0f, 0.0f);
                    Matrix.rotateM(mCarMatrix, 0, (float) -mRoll, 0.0f, 0.0f, 1.0f);

                    mEngine.getTransformManager().setTransform(mEngine.getTransformManager().getInstance(carEntity), mCarMatrix);

                    // Caméra Fidèle
                    mCamera.lookAt(camX, mCameraY + mCameraHeight, camZ, mWorldX, mCameraY, mWorldZ, 0.0, 1.0, 0.0);
                }

                // render and endFrame run only when beginFrame accepts the frame; otherwise the
                // frame is skipped.
                if (mRenderer.beginFrame(mSwapChain, frameTimeNanos)) {
                    mRenderer.render(mView);
                    mRenderer.endFrame();
                }
            }
            // Reposted on every call, so the loop runs until onPause or onDestroy removes it.
            mChoreographer.postFrameCallback(this);
        }
    };

    public FilamentCarView(Context context) { super(context); init(context); }
    public FilamentCarView(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

    /**
     * The engine, scene, view and camera are created before UiHelper attaches, because its surface
     * callbacks use them.
     */
    private void init(Context context) {
        mChoreographer = Choreographer.getInstance();
        mDisplayHelper = new DisplayHelper(getContext());

        mEngine = Engine.create();
        mRenderer = mEngine.createRenderer();
        mScene = mEngine.createScene();
        mView = mEngine.createView();

        mCamera = mEngine.createCamera(mEngine.getEntityManager().create());
        mView.setCamera(mCamera);
        mView.setScene(mScene);

        // A translucent blend with no skybox lets the clear alpha set by the frame loop reveal or
        // cover what lies behind the surface.
        mView.setBlendMode(View.BlendMode.TRANSLUCENT);
        mScene.setSkybox(null);

        // Four-sample MSAA replaces post-process anti-aliasing. Dynamic resolution stays off.
        mView.setSampleCount(4);
        mView.setAntiAliasing(View.AntiAliasing.NONE);
        mView.setPostProcessingEnabled(true);

        View.DynamicResolutionOptions dro = new View.DynamicResolutionOptions();
        dro.enabled = false;
        dro.quality = View.QualityLevel.ULTRA;
        mView.setDynamicResolutionOptions(dro);

        mClearOptions.clear = true;
        mClearOptions.clearColor = mClearColor;
        mRenderer.setClearOptions(mClearOptions);

        mCamera.setExposure(mAperture, mShutterSpeed, mIso);
        createLights();

        // 🌟 GLTFIO : Chargeurs d'assets avec l'UbershaderProvider
        mAssetLoader = new AssetLoader(mEngine, new UbershaderProvider(mEngine), EntityManager.get());
        mResourceLoader = new ResourceLoader(mEngine);

        // Surface callbacks keep mSwapChain matched to the current window; the frame loop treats
        // null as not ready.
        mUiHelper = new UiHelper(UiHelper.ContextErrorPolicy.DONT_CHECK);
        mUiHelper.setRenderCallback(new UiHelper.RendererCallback() {
            @Override public void onNativeWindowChanged(Surface surface) {
                if (mSwapChain != null) mEngine.destroySwapChain(mSwapChain);
                mSwapChain = mEngine.createSwapChain(surface);
                mDisplayHelper.attach(mRenderer, getDisplay());
            }
            @Override public void onDetachedFromSurface() { mDisplayHelper.detach(); if (mSwapChain != null) { mEngine.destroySwapChain(mSwapChain); mSwapChain = null; } }
            @Override public void onResized(int width, int height) {
                mView.setViewport(new Viewport(0, 0, width, height));
                // Example: a 1920x1080 surface gives about 1.778.
                mAspectRatio = (double) width / height;
                mCamera.setProjection(mBaseFov, mAspectRatio, 0.1, 5000.0, Camera.Fov.VERTICAL);
            }
        });
        mUiHelper.attachTo(this);

        initGestures(context);
        // ACES legacy tone mapping acts on the post-processed image.
        ColorGrading colorGrading = new ColorGrading.Builder()
                .toneMapping(ColorGrading.ToneMapping.ACES_LEGACY)
                .build(mEngine);
        mView.setColorGrading(colorGrading);
    }

    /**
     * Four directional lights are added to the scene; only the key light casts shadows, with a
     * 1024 shadow map. Intensity, direction and color stay at builder defaults until
     * updateSceneLighting runs.
     */
    private void createLights() {
        LightManager.ShadowOptions shadowOptions = new LightManager.ShadowOptions();
        shadowOptions.mapSize = 1024;

        mKeyLightEntity = EntityManager.get().create();
        new LightManager.Builder(LightManager.Type.DIRECTIONAL).castShadows(true).shadowOptions(shadowOptions).build(mEngine, mKeyLightEntity);
        mScene.addEntity(mKeyLightEntity);
        mFillLightEntity = EntityManager.get().create();
        new LightManager.Builder(LightManager.Type.DIRECTIONAL).castShadows(false).build(mEngine, mFillLightEntity);
        mScene.addEntity(mFillLightEntity);
        mBackLightEntity = EntityManager.get().create();
        new LightManager.Builder(LightManager.Type.DIRECTIONAL).castShadows(false).build(mEngine, mBackLightEntity);
        mScene.addEntity(mBackLightEntity);
        mRimLightEntity = EntityManager.get().create();
        new LightManager.Builder(LightManager.Type.DIRECTIONAL).castShadows(false).build(mEngine, mRimLightEntity);
        mScene.addEntity(mRimLightEntity);
    }

    /**
     * Pinch divides the distance by the scale factor: spreading by 1.25 takes 6.5 to 5.2. Scroll
     * distances are previous minus current position, so dragging the finger up lowers the camera.
     */
    private void initGestures(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector detector) {
                mCameraDist /= detector.getScaleFactor();
                mCameraDist = Math.max(2.0f, Math.min(mCameraDist, 20.0f));
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mUserOrbitYaw += distanceX * TOUCH_ROTATION_FACTOR;
                mCameraHeight -= distanceY * TOUCH_HEIGHT_FACTOR;
                mCameraHeight = Math.max(0.1f, Math.min(mCameraHeight, 10.0f));
                return true;
            }
        });
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (isLoading) return true;
        // Both detectors are called before the check, without short-circuiting, so each sees the
        // full event stream.
        boolean scaleHandled = mScaleDetector.onTouchEvent(event);
        boolean scrollHandled = mGestureDetector.onTouchEvent(event);
        if (!scaleHandled && !scrollHandled && !super.onTouchEvent(event)) return false;
        return true;
    }

    /**
     * State is set on the calling thread. Both files are read on the executor, and the main thread
     * builds the background and then the car. The listener runs even when both reads failed.
     */
    public void loadResourcesAsync(ModelParams params, OnModelLoadedListener listener) {
        isLoading = true;
        mUseWarpEffect = params.useWarp;
        mCurrentEnvName = params.envFileName;
        mTransitionState = 0; mTransitionFactor = 1.0f;

        executor.execute(() -> {
            ByteBuffer envData = readAsset(params.envFileName);
            ByteBuffer carData = null;
            // Any failure reading the car, including a bad URI, leaves carData null, so only the
            // background is rebuilt and the old car stays.
            try { carData = params.isCustomFile ? readContentUri(Uri.parse(params.fileName)) : readAsset(params.fileName); } catch (Exception e) {}
            final ByteBuffer finalCarData = carData;

            mainHandler.post(() -> {
                // After onDestroy the loaders and the engine are gone, so nothing is built.
                if (executor.isShutdown()) return;
                if (envData != null) applyGridData(envData);
                if (finalCarData != null) applyCarData(finalCarData, params);
                isLoading = false;
                if (listener != null) listener.onLoaded();
            });
        });
    }

    /**
     * Only starts a fade-out. swapBackgroundAsset runs from the frame loop once the factor reaches
     * 0.
     */
    private void changeBackground(String newFileName) {
        if (mTransitionState != 0 || isLoading) return;
        if (mCurrentEnvName.equals(newFileName)) return;
        Log.d(TAG, "Start Transition to: " + newFileName);
        mPendingEnvName = newFileName;
        mTransitionState = 1;
    }

    /**
     * State 3 is set even when the read fails, so the old background fades back in and
     * mCurrentEnvName keeps its value.
     */
    private void swapBackgroundAsset() {
        isLoading = true;
        executor.execute(() -> {
            ByteBuffer envData = readAsset(mPendingEnvName);
            mainHandler.post(() -> {
                if (executor.isShutdown()) return;
                if (envData != null) {
                    applyGridData(envData);
                    mCurrentEnvName = mPendingEnvName;
                }
                isLoading = false;
                mTransitionState = 3;
            });
        });
    }

    // 🌟 CHARGEMENT DU BACKGROUND STABLE
    private void applyGridData(ByteBuffer data) {
        // Every slot is cleared, not just the first mCurrentGridCount, so a switch from 20 to 9
        // copies leaves nothing behind.
        for (int i = 0; i < mGridAssets.length; i++) {
            if (mGridAssets[i] != null) {
                mScene.removeEntities(mGridAssets[i].getEntities());
                mAssetLoader.destroyAsset(mGridAssets[i]);
                mGridAssets[i] = null;
            }
        }

        mCurrentGridCount = mUseWarpEffect ? 20 : 9;
        RenderableManager rm = mEngine.getRenderableManager();

        for (int i = 0; i < mCurrentGridCount; i++) {
            // Each copy is parsed from the same buffer, so rewind sets its position back to 0
            // before each parse.
            data.rewind();
            FilamentAsset asset = mAssetLoader.createAsset(data);
            if (asset != null) {
                mResourceLoader.loadResources(asset);
                asset.releaseSourceData();

                // Configuration Ombrage Grid
                int[] entities = asset.getEntities();
                for (int entity : entities) {
                    // Entities without a renderable component return instance 0 and are skipped.
                    int rmInst = rm.getInstance(entity);
                    if (rmInst != 0) {
                        rm.setCastShadows(rmInst, false);
                        rm.setReceiveShadows(rmInst, false);
                    }
                }
                mScene.addEntities(asset.getEntities());
                mGridAssets[i] = asset;
            }
        }

        // 🌟 CRÉATION D'UN SEUL ORIGIN SNAP MATRIX
        mGridOffsetX = 0.0f; mGridOffsetY = 0.0f; mGridOffsetZ = 0.0f;
        // The first copy's bounding box serves for all copies, as they come from identical bytes.
        // With no first copy the offsets stay 0.
        FilamentAsset ref = mGridAssets[0];
        if (ref != null) {
            float[] bboxCenter = ref.getBoundingBox().getCenter();
            mGridOffsetX = -bboxCenter[0]; mGridOffsetY = -bboxCenter[1]; mGridOffsetZ = -bboxCenter[2];
        }
        mLastGridSnapX = -9999f; mLastGridSnapZ = -9999f;
    }

    // 🌟 CHARGEMENT DE LA VOITURE GLTFIO
    private void applyCarData(ByteBuffer data, ModelParams params) {
        // Transform parameters and lighting are applied even when the model fails to build.
        mScaleVal = params.scale; mCameraY = params.cameraY; mInitialRotY = params.initialRotY;
        updateSceneLighting(params.keyLight, params.fillLight, params.backLight, params.rimLight);

        try {
            // The old car goes only once the new one is built, so data that does not parse keeps it.
            FilamentAsset newCar = mAssetLoader.createAsset(data);
            // Charge les ressources (textures) de l'asset
            if (newCar != null) {
                if (mCarAsset != null) {
                    mScene.removeEntities(mCarAsset.getEntities());
                    mAssetLoader.destroyAsset(mCarAsset);
                }
                mCarAsset = newCar;
                mResourceLoader.loadResources(mCarAsset);
                mCarAsset.releaseSourceData();
                mScene.addEntities(mCarAsset.getEntities());
            }
        } catch (Exception e) { Log.e(TAG, "Error creating car asset: " + e.getMessage()); }
    }

    /**
     * Reads the whole stream into memory in 16 KiB chunks. Returns null when the resolver gives no
     * stream or a read throws.
     */
    private ByteBuffer readContentUri(Uri uri) {
        try (InputStream stream = getContext().getContentResolver().openInputStream(uri);
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            if (stream == null) return null;
            int nRead; byte[] data = new byte[16384];
            while ((nRead = stream.read(data, 0, data.length)) != -1) buffer.write(data, 0, nRead);
            return ByteBuffer.wrap(buffer.toByteArray());
        } catch (IOException e) { return null; }
    }

    private ByteBuffer readAsset(String assetName) {
        try (InputStream input = getContext().getAssets().open(assetName)) {
            // available() need not be the whole size and a read may stop short, so read to the end.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int nRead; byte[] buffer = new byte[16384];
            while ((nRead = input.read(buffer, 0, buffer.length)) != -1) output.write(buffer, 0, nRead);
            return ByteBuffer.wrap(output.toByteArray());
        } catch (IOException e) { return null; }
    }

    /**
     * Stored values become the full-strength exposure that the frame loop scales during fades.
     */
    public void setCameraExposure(float aperture, float shutterSpeed, float iso) {
        mAperture = aperture; mShutterSpeed = shutterSpeed; mIso = iso;
        if (mCamera != null) mCamera.setExposure(mAperture, mShutterSpeed, mIso);
    }

    private void updateSceneLighting(LightConfig k, LightConfig f, LightConfig b, LightConfig r) {
        LightManager lm = mEngine.getLightManager();
        updateSingleLight(lm, mKeyLightEntity, k);
        updateSingleLight(lm, mFillLightEntity, f);
        updateSingleLight(lm, mBackLightEntity, b);
        updateSingleLight(lm, mRimLightEntity, r);
    }

    /**
     * A null config leaves that light unchanged. The direction and color arrays must each hold
     * three values.
     */
    private void updateSingleLight(LightManager lm, int entity, LightConfig cfg) {
        if (cfg == null) return;
        int instance = lm.getInstance(entity); if (instance == 0) return;
        lm.setIntensity(instance, cfg.intensity);
        lm.setDirection(instance, cfg.direction[0], cfg.direction[1], cfg.direction[2]);
        lm.setColor(instance, cfg.color[0], cfg.color[1], cfg.color[2]);
    }

    /**
     * Changes intensity only; direction and color keep their last values.
     */
    public void setCustomLightIntensity(float k, float f, float b, float r) {
        LightManager lm = mEngine.getLightManager();
        setLightIntensity(lm, mKeyLightEntity, k); setLightIntensity(lm, mFillLightEntity, f);
        setLightIntensity(lm, mBackLightEntity, b); setLightIntensity(lm, mRimLightEntity, r);
    }

    private void setLightIntensity(LightManager lm, int entity, float intensity) {
        int instance = lm.getInstance(entity);
        if (instance != 0) lm.setIntensity(instance, intensity);
    }

    /**
     * Example: roll 0.3 with gain 10 targets 3 degrees and, starting from 0 with factor 0.1, moves
     * to 0.3 on this call. Roll 0.04 falls inside the 0.05 dead zone and targets 0.
     */
    public void updateCarMotion(double roll, double pitch, double yawRate) {
        double effectiveRoll = Math.abs(roll) < mDeadZone ? 0.0 : roll;
        double effectivePitch = Math.abs(pitch) < mDeadZone ? 0.0 : pitch;
        double targetRoll = effectiveRoll * mGForceLatSens;
        double targetPitch = effectivePitch * mGForceLongSens;
        mSmoothedRoll += (targetRoll - mSmoothedRoll) * mSmoothFactor;
        mSmoothedPitch += (targetPitch - mSmoothedPitch) * mSmoothFactor;
        // The yaw rate is stored unsmoothed; the frame loop multiplies it by dt, so it acts as
        // degrees per second.
        mRoll = mSmoothedRoll; mPitch = mSmoothedPitch; mYawRate = yawRate;
    }

    /**
     * Case-sensitive: any gear string containing an uppercase R counts as reverse.
     */
    public void setGear(String gear) { mIsReverse = (gear != null && gear.contains("R")); }
    public void onResume() { mChoreographer.postFrameCallback(mFrameCallback); }
    public void onPause() { mChoreographer.removeFrameCallback(mFrameCallback); }

    /**
     * Frames and file reads stop and the surface detaches before anything is destroyed; a load
     * that is still running builds nothing. Assets go before their loaders, and the engine goes
     * last.
     */
    public void onDestroy() {
        executor.shutdownNow();
        mChoreographer.removeFrameCallback(mFrameCallback); mUiHelper.detach();

        if (mCarAsset != null) mAssetLoader.destroyAsset(mCarAsset);
        for (FilamentAsset asset : mGridAssets) { if (asset != null) mAssetLoader.destroyAsset(asset); }
        mAssetLoader.destroy(); mResourceLoader.destroy();

        mEngine.destroyEntity(mKeyLightEntity); mEngine.destroyEntity(mFillLightEntity);
        mEngine.destroyEntity(mBackLightEntity); mEngine.destroyEntity(mRimLightEntity);
        mEngine.destroyRenderer(mRenderer); mEngine.destroyView(mView); mEngine.destroyScene(mScene); mEngine.destroy();
    }

    /**
     * Also clears the user's orbit, so the camera returns directly behind the car.
     */
    public void resetCamera(float dist, float height) { mCameraDist = dist; mCameraHeight = height; mUserOrbitYaw = 0.0; }

    /**
     * Setting the smoothed FOV too applies the new base at once instead of easing toward it.
     */
    public void setBaseFov(double baseFov) { this.mBaseFov = baseFov; mSmoothedFov = baseFov; }
    /**
     * Overrides View.setCameraDistance without calling super, so it only changes this chase
     * distance.
     */
    @Override public void setCameraDistance(float dist) { this.mCameraDist = dist; }
    public void setCameraHeight(float height) { this.mCameraHeight = height; }
    public void setCameraSmoothFactor(float f) { mCameraSmoothFactor = f; }
    public void setDeadZone(double dz) { mDeadZone = dz; }
    public void setGForceLatSens(double val) { mGForceLatSens = val; }
    public void setGForceLongSens(double val) { mGForceLongSens = val; }
    public void setGridRenderRadius(int radius) { mGridRadius = radius; mLastGridSnapX = -9999f; }
    public void setModelHeight(float y) { mCameraY = y; }
    public void setModelRotation(float rotY) { mInitialRotY = rotY; }
    public void setModelScale(float scale) { mScaleVal = scale; }
    public void setSmoothFactor(double val) { mSmoothFactor = val; }
    public void setYawSensibility(double val) { mYawSensibility = val; }
    /**
     * The sign is ignored by the FOV and warp code; reverse travel comes from setGear.
     */
    public void updateSpeed(float speedKm) { mSpeedKmh = speedKm; }
}
