/*
 * Checks the G-force plot in the real dashboard layout by drawing it into a 200 x 200 bitmap,
 * sampling pixels and reading private fields by reflection. A reading sits at 100 + G * 80 / 1.27
 * px on each axis, is clamped to the 80 px radius, and joins a trail of at most 40 points that
 * reset empties.
 */
package com.hc.caninfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The G-force plot as the dashboard lays it out: 200 x 200 px, so a radius of 80 px for 1.27 G. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqSceneViewTest {

    private static final int RED_DOT = 0xFFFF4444;
    private static final float PX_PER_G = 80f / 1.27f;

    private EqSceneView plot;

    @Before
    public void start() {
        // With the choreographer paused, frames and layout run only when the looper clock moves
        // on, as the idle below does for one 16 ms vsync.
        ShadowChoreographer.setPaused(true);
        plot = Robolectric.buildActivity(DigitalMeterActivity.class).setup().get().findViewById(R.id.gforce_id);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(200, plot.getWidth());
    }

    @Test
    public void drawsGridDotFadingTrailAndLabelsInAudiFont() {
        Bitmap idle = draw();
        assertEquals(RED_DOT, idle.getPixel(100, 100));
        assertEquals(Color.DKGRAY, idle.getPixel(100, 30));
        int ring = idle.getPixel(145, 55); // 1.0G ring at 45 degrees
        assertTrue(Color.alpha(ring) > 100 && Color.red(ring) == Color.blue(ring));
        Typeface audi = ResourcesCompat.getFont(plot.getContext(), R.font.audi_family);
        assertNotEquals(Typeface.DEFAULT, audi);
        assertSame(audi, this.<Paint>get("mTextPaint").getTypeface());

        // The trail points fall at x = 100 + gx * 62.99, giving 37.0, 62.2, 87.4 and 137.8, all at
        // y = 100 - 0.3 * 62.99 = 81.1, so the dot ends on pixel (138, 81).
        for (double gx : new double[]{-1.0, -0.6, -0.2, 0.6}) plot.updateGForce(gx, -0.3);
        Bitmap moved = draw();
        assertEquals(RED_DOT, moved.getPixel(138, 81));
        // The dashed 0.3G ring, out from under the dot: 0.3 * 80 / 1.27 = 18.9 px, its first dash
        // just below the x axis.
        int dash = moved.getPixel(118, 105);
        assertTrue(Color.alpha(dash) > 128 && (dash & 0xFFFFFF) == 0x666666);
        // Each sample lies on one trail segment: 49 between the first two points, 75 between the
        // next two, and 95 on the last, which shows the fade from oldest to newest.
        int oldest = moved.getPixel(49, 81), middle = moved.getPixel(75, 81), newest = moved.getPixel(95, 81);
        assertEquals(0, Color.alpha(oldest));
        assertTrue(Color.alpha(middle) > 0 && Color.alpha(middle) < Color.alpha(newest));
        assertTrue(Color.blue(newest) > Color.red(newest));
    }

    @Test
    public void updateGForceScalesClampsAndKeepsFortyPoints() {
        plot.updateGForce(1.0, 0);
        assertEquals(100f + PX_PER_G, this.<Float>get("mCurrentX"), 1e-3);
        plot.updateGForce(3.0, 4.0);
        // (3, 4) is 5 G, past 1.27 G, so it is scaled to the 80 px edge along (0.6, 0.8), giving x
        // = 148 and y = 164; y grows with positive G.
        assertEquals(100f + 80f * 0.6f, this.<Float>get("mCurrentX"), 1e-3);
        assertEquals(100f + 80f * 0.8f, this.<Float>get("mCurrentY"), 1e-3);
        assertEquals(2, (int) get("mTrailCount"));

        plot.updateGForce(0.5, 0);
        // 0.505 is only about 0.3 px from 0.5, so no trail point is added, yet the current
        // position still moves to it.
        plot.updateGForce(0.505, 0);
        assertEquals(3, (int) get("mTrailCount"));
        assertEquals(100f + 0.505f * PX_PER_G, this.<Float>get("mCurrentX"), 1e-3);

        for (int i = 0; i < 45; i++) plot.updateGForce(i % 2 == 0 ? 0.5 : -0.5, i / 45.0);
        assertEquals(40, (int) get("mTrailCount"));
    }

    @Test
    public void resetCentresTheDotAndEmptiesTheTrail() {
        for (double gx : new double[]{-1.0, -0.6, -0.2, 0.6}) plot.updateGForce(gx, -0.3);
        plot.reset();
        Bitmap bitmap = draw();
        assertEquals(RED_DOT, bitmap.getPixel(100, 100));
        assertEquals(0, Color.alpha(bitmap.getPixel(75, 81)));
        assertEquals(0, (int) get("mTrailCount"));
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        plot.draw(new Canvas(bitmap));
        return bitmap;
    }

    private <T> T get(String field) {
        return ReflectionHelpers.getField(plot, field);
    }
}
