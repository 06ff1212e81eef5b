/*
 * Drives FilamentCarView inside the real DigitalMeterActivity under Robolectric. Setup hands the
 * view an 800 x 400 surface and waits for the activity's load. Each test then moves the paused
 * main-looper clock in 16 ms vsync steps to run frames, and reads results from the view's private
 * fields and the engine's managers. awaitLoads polls the isLoading flag, so a test calls it after
 * each loadResourcesAsync before it reads the new assets.
 */
package com.hc.caninfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.filament.Camera;
import com.google.android.filament.Engine;
import com.google.android.filament.LightManager;
import com.google.android.filament.Renderer;
import com.google.android.filament.Scene;
import com.google.android.filament.gltfio.FilamentAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The car view as the app joins it: started by DigitalMeterActivity, read through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilamentCarViewTest {

    private ActivityController<DigitalMeterActivity> controller;
    private FilamentCarView car;

    @Before
    public void start() throws Exception {
        // Vsync comes as the clock moves, as on a device; unpaused, the looping frame callback
        // would run without end.
        ShadowChoreographer.setPaused(true);
        // setup runs create, start and resume, so onCreate has already begun the activity's car
        // load.
        controller = Robolectric.buildActivity(DigitalMeterActivity.class).setup();
        car = controller.get().findViewById(R.id.filament_surface);
        // The window system's part: the surface comes and gets its size.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(car).getFakeSurfaceHolder();
        // Each callback the view registered hears that the surface was created and then sized 800
        // x 400, in the order a device sends them.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 400);
        }
        awaitLoads();
    }

    @Test
    public void startLoadsCarAndWarpTilesAndRunsFrames() {
        assertTrue(controller.get().findViewById(R.id.gforce_id) instanceof EqSceneView);
        FilamentAsset carAsset = get("mCarAsset");
        assertTrue(this.<Scene>get("mScene").hasEntity(carAsset.getEntities()[0]));
        // These are the activity's parameters, whose last flag is true; the grid test passes it
        // false and gets 9 tiles.
        assertEquals(20, tileCount());

        frames(100);
        // Matrices are column-major: m[12..14] is the translation, and m[0] and m[2] are the x and
        // z of the first column, whose length is the scale whatever the turn about y.
        float[] m = carMatrix();
        assertEquals(-1.5f, m[13], 1e-4);
        assertEquals(1.5f, Math.hypot(m[0], m[2]), 1e-4);
        assertEquals(6.5, distance(), 1e-3);
        // Warp tiles are centred on the tile's bounding box (0..200) and chained along the heading.
        float[] tile0 = tileMatrix(0), tile1 = tileMatrix(1);
        // Tile 0's x is minus its box centre, 0 - 100, and each next tile lies 200 m further along
        // -z.
        assertEquals(-100f, tile0[12], 1e-3);
        assertEquals(-200f, tile1[14] - tile0[14], 1e-3);
    }

    @Test
    public void gridLoadPlacesNineTilesAndAppliesParams() throws Exception {
        Looper[] listenerLooper = new Looper[1];
        FilamentCarView.LightConfig key = new FilamentCarView.LightConfig(5000f, new float[]{1f, -1f, 0f}, new float[]{1f, 0.5f, 0.25f});
        // Scale 2, height 0.5 and a key light; the last flag false selects the 3 x 3 grid of
        // tiles.
        car.loadResourcesAsync(new FilamentCarView.ModelParams("car.glb", false, 2f, 0.5f, 0f,
                key, null, null, null, "stars.glb", false), () -> listenerLooper[0] = Looper.myLooper());
        awaitLoads();
        assertSame(getMainLooper(), listenerLooper[0]);
        assertEquals(9, tileCount());
        LightManager lights = engine().getLightManager();
        int keyLight = lights.getInstance(get("mKeyLightEntity"));
        assertEquals(5000f, lights.getIntensity(keyLight), 0f);
        assertArrayEquals(new float[]{1f, -1f, 0f}, lights.getDirection(keyLight, null), 0f);
        assertArrayEquals(new float[]{1f, 0.5f, 0.25f}, lights.getColor(keyLight, null), 0f);
        // The fill light reads 100000, the intensity that LightManager.Builder.build sets on each
        // new light.
        assertEquals(100000f, lights.getIntensity(lights.getInstance(get("mFillLightEntity"))), 0f);

        // 540 km/h is 150 m/s, so the 3008 ms of frames carry the car about 450 m along -z.
        car.updateSpeed(540);
        frames(3000);
        float[] m = carMatrix();
        assertEquals(0.5f, m[13], 1e-4);
        assertEquals(2f, Math.hypot(m[0], m[2]), 1e-4);
        // The middle tile of the 3x3 block sits on the car's 200 m cell, centred by its box.
        float cell = (float) (Math.floor(m[14] / 200f) * 200f);
        assertTrue(m[14] < -400);
        assertEquals(cell - 100f, tileMatrix(4)[14], 1e-2);
        assertEquals(cell - 300f, tileMatrix(0)[14], 1e-2);
        double fov = this.<Camera>get("mCamera").getFieldOfViewInDegrees(Camera.Fov.VERTICAL);
        // At this speed the vertical field of view ends between 105 and 110 degrees.
        assertTrue("fov " + fov, fov > 105 && fov <= 110);
    }

    @Test
    public void customFileIsReadFromUriAndBadFileKeepsTheCar() throws Exception {
        File file = File.createTempFile("custom", ".glb");
        file.deleteOnExit();
        // The bundled car is copied to a temp file so that it can be loaded through a file URI as
        // a custom model.
        try (InputStream in = controller.get().getAssets().open("car.glb")) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // Entity numbers only grow, so a new root entity shows that the custom load replaced the
        // car.
        int oldRoot = this.<FilamentAsset>get("mCarAsset").getRoot();
        loadCar(Uri.fromFile(file).toString());
        int customRoot = this.<FilamentAsset>get("mCarAsset").getRoot();
        assertNotEquals(oldRoot, customRoot);

        // A file that is not glTF fails to load; the previous custom car stays and its renderable
        // survives.
        Files.write(file.toPath(), "not a glb".getBytes());
        loadCar(Uri.fromFile(file).toString());
        assertEquals(customRoot, this.<FilamentAsset>get("mCarAsset").getRoot());
        assertNotEquals(0, engine().getRenderableManager().getInstance(this.<FilamentAsset>get("mCarAsset").getEntities()[0]));
    }

    @Test
    public void speedAndHeadingMoveTheCarAndReverseBringsItBack() {
        car.updateSpeed(36);
        // 36 km/h is 10 m/s, and 63 steps of 16 ms run 1008 ms, hence z near -10 within 0.5.
        frames(1000);
        float[] m = carMatrix();
        assertEquals(-10f, m[14], 0.5f);
        assertEquals(0f, m[12], 1e-3);
        double[] eye = this.<Camera>get("mCamera").getPosition(null);
        // The eye follows 6.5 m behind the car along +z.
        assertEquals(m[14] + 6.5, eye[2], 1e-2);

        car.setGear("R");
        frames(1000);
        // Reverse at the same speed for the same time drives the car back to the start.
        assertEquals(0f, carMatrix()[14], 0.5f);

        car.setGear("D");
        // A third argument of 90, with the speed still 36 km/h, turns the travel toward +x, and
        // the camera keeps its 6.5 m distance.
        car.updateCarMotion(0, 0, 90);
        frames(1000);
        assertTrue(carMatrix()[12] > 1f);
        assertEquals(6.5, distance(), 1e-3);
    }

    @Test
    public void deadZoneDropsSmallRoll() {
        frames(100);
        float[] level = carMatrix();
        car.updateCarMotion(0.03, 0, 0);
        frames(100);
        // A first argument of 0.03 leaves the matrix exactly unchanged, while 0.3 moves it.
        assertArrayEquals(level, carMatrix(), 0f);
        car.updateCarMotion(0.3, 0, 0);
        frames(100);
        assertFalse(Arrays.equals(level, carMatrix()));
    }

    @Test
    public void fastDrivingSwapsStarsForStarsbThroughAFade() throws Exception {
        Camera camera = get("mCamera");
        car.updateSpeed(60);
        // After 900 ms at 60 km/h the scene still has stars.glb and sensitivity 200; by 1200 ms
        // the fade has lowered the sensitivity and made the clear colour partly opaque.
        frames(900);
        assertEquals("stars.glb", get("mCurrentEnvName"));
        assertEquals(200f, camera.getSensitivity(), 0f);

        frames(300);
        assertTrue(camera.getSensitivity() < 200f);
        assertTrue(this.<Renderer>get("mRenderer").getClearOptions().clearColor[3] > 0f);
        // drive lets the background load of starsb.glb finish; once it is swapped in, the
        // sensitivity is back at 200.
        drive(1500);
        assertEquals("starsb.glb", get("mCurrentEnvName"));
        assertEquals(200f, camera.getSensitivity(), 0f);

        // At 50 km/h the swap goes back to stars.glb within 2500 ms.
        car.updateSpeed(50);
        drive(2500);
        assertEquals("stars.glb", get("mCurrentEnvName"));
    }

    @Test
    public void pinchAndDragStopAtTheirLimitsAndLoadingSwallowsTouches() throws Exception {
        // Spreading the pointers from 200 to 2000 px brings the camera to its 2.0 minimum
        // distance, and closing them from 4000 to 300 px pushes it to the 20.0 maximum.
        pinch(200, 2000);
        frames(20);
        assertEquals(2.0, distance(), 1e-3);
        pinch(4000, 300);
        frames(20);
        assertEquals(20.0, distance(), 1e-3);

        // Dragging down 3000 px raises the eye to 10 above the car, and dragging up 6100 px lowers
        // it to 0.1.
        drag(100, 3100);
        frames(20);
        assertEquals(10.0, eyeHeight(), 1e-3);
        drag(3100, -3000);
        frames(20);
        assertEquals(0.1, eyeHeight(), 1e-3);

        car.loadResourcesAsync(carParams("car.glb", false), null);
        // During a load a touch is still reported as handled, but the drag that follows leaves the
        // eye at 0.1.
        assertTrue(car.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100)));
        car.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 3100));
        awaitLoads();
        frames(20);
        assertEquals(0.1, eyeHeight(), 1e-3);
    }

    @Test
    public void settingsShowInTheNextFrame() {
        // Each setter takes effect by the next frame; the rim light takes the fourth intensity
        // value.
        car.setCameraDistance(10f);
        car.setCameraHeight(3f);
        car.setModelScale(3f);
        car.setBaseFov(45);
        car.setCameraExposure(8f, 1f / 60f, 400f);
        car.setCustomLightIntensity(1f, 2f, 3f, 4f);
        frames(20);

        Camera camera = get("mCamera");
        assertEquals(10.0, distance(), 1e-3);
        assertEquals(3.0, eyeHeight(), 1e-3);
        assertEquals(3f, Math.hypot(carMatrix()[0], carMatrix()[2]), 1e-4);
        assertEquals(45.0, camera.getFieldOfViewInDegrees(Camera.Fov.VERTICAL), 1e-6);
        assertEquals(8f, camera.getAperture(), 0f);
        assertEquals(400f, camera.getSensitivity(), 0f);
        LightManager lights = engine().getLightManager();
        assertEquals(4f, lights.getIntensity(lights.getInstance(get("mRimLightEntity"))), 0f);
    }

    @Test
    public void pauseStopsTheFramesAndDestroyTearsDown() throws Exception {
        frames(100);
        controller.pause();
        car.updateSpeed(100);
        frames(500);
        // While the activity is paused no frame runs, so the speed set meanwhile has not moved the
        // car at all.
        assertEquals(0f, carMatrix()[14], 0f);
        controller.resume();
        frames(500);
        assertTrue(carMatrix()[14] < -1f);

        Engine engine = engine();
        int keyLight = get("mKeyLightEntity");
        FilamentAsset carAsset = get("mCarAsset");
        int carEntity = carAsset.getEntities()[0];
        boolean[] loaded = {false};
        // The load is begun just before teardown, so it is still running when the activity is
        // destroyed.
        car.loadResourcesAsync(carParams("car.glb", false), () -> loaded[0] = true);
        controller.pause().stop().destroy();
        // Destroy leaves the engine invalid, drops the swap chain, and removes the light and the
        // car components.
        assertFalse(engine.isValid());
        assertNull(get("mSwapChain"));
        assertEquals(0, engine.getLightManager().getInstance(keyLight));
        assertEquals(0, engine.getRenderableManager().getInstance(carEntity));
        // A load that was running at destroy builds nothing on the destroyed engine.
        Thread.sleep(200);
        frames(100);
        assertFalse(loaded[0]);
        assertSame(carAsset, get("mCarAsset"));
    }

    private <T> T get(String field) {
        return ReflectionHelpers.getField(car, field);
    }

    private Engine engine() {
        return get("mEngine");
    }

    /** Moves the clock a vsync at a time, so each frame runs. */
    private void frames(long millis) {
        // Each pass is one 16 ms step, rounded up, so frames(100) runs 7 steps, or 112 ms.
        for (long t = 0; t < millis; t += 16) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs frames while letting background loads finish. */
    private void drive(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            frames(100);
            awaitLoads();
        }
    }

    private void awaitLoads() throws InterruptedException {
        // Gives up after 1000 tries, at least 5 s, and then fails on the assert below.
        for (int i = 0; i < 1000 && this.<Boolean>get("isLoading"); i++) {
            Thread.sleep(5);
            // A pending traversal holds posted work back until the next vsync.
            frames(16);
        }
        assertFalse(this.<Boolean>get("isLoading"));
    }

    private static FilamentCarView.ModelParams carParams(String fileName, boolean custom) {
        return new FilamentCarView.ModelParams(fileName, custom, 1.5f, -1.5f, -90f, null, null, null, null, "stars.glb", true);
    }

    private void loadCar(String fileName) throws InterruptedException {
        // Any name other than car.glb is loaded with the custom flag set rather than as an asset.
        car.loadResourcesAsync(carParams(fileName, !fileName.equals("car.glb")), null);
        awaitLoads();
    }

    private float[] carMatrix() {
        return engine().getTransformManager().getTransform(this.<FilamentAsset>get("mCarAsset").getRoot(), null);
    }

    private float[] tileMatrix(int i) {
        return engine().getTransformManager().getTransform(this.<FilamentAsset[]>get("mGridAssets")[i].getRoot(), null);
    }

    private int tileCount() {
        int n = 0;
        for (FilamentAsset tile : this.<FilamentAsset[]>get("mGridAssets")) if (tile != null) n++;
        return n;
    }

    /** Horizontal distance from the car to the camera. */
    private double distance() {
        double[] eye = this.<Camera>get("mCamera").getPosition(null);
        float[] m = carMatrix();
        return Math.hypot(eye[0] - m[12], eye[2] - m[14]);
    }

    private double eyeHeight() {
        return this.<Camera>get("mCamera").getPosition(null)[1] - carMatrix()[13];
    }

    private void pinch(float fromSpan, float toSpan) {
        car.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 500));
        // Pointer 1 goes down at x = fromSpan beside pointer 0 at x = 0, so the span between them
        // equals that x value.
        car.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 500, fromSpan, 500));
        // The first move past the slop begins the scale, the second one scales.
        car.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500, fromSpan + Math.signum(toSpan - fromSpan) * 100, 500));
        car.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500, toSpan, 500));
        car.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 500, toSpan, 500));
        car.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 500));
    }

    private void drag(float fromY, float toY) {
        car.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, fromY));
        car.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2));
        car.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, toY));
        car.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, toY));
    }

    /** An event with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
