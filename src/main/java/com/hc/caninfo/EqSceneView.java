/*
 * Draws a G-force plot: crosshair axes, a solid 1.0G ring and a dashed 0.3G ring scaled so the
 * outer radius stands for MAX_G, direction labels, a fading trail and a red marker at the current
 * point. updateGForce turns a pair of G values into pixels around the centre, clamps them to the
 * plot radius, and appends them to a fixed ring buffer unless they moved less than a pixel. onDraw
 * then walks that buffer from oldest to newest. onSizeChanged sets the centre and radius that both
 * methods use, so updates arriving before the first layout scale by a zero radius and land at
 * (0,0).
 */
package com.hc.caninfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

public class EqSceneView extends View {

    private static final String TAG = "EqSceneView";

    private Paint mGridPaint;
    private Paint mDashedGridPaint;
    private Paint mPointPaint;
    private Paint mShadowPaint;
    private Paint mTrailPaint;
    private Paint mTextPaint;
    private Paint mGLabelPaint;

    private float mCenterX, mCenterY;
    private float mRadius;
    /**
     * -1 marks a marker not yet placed; onSizeChanged moves it to the centre only while it still
     * holds this value, so later size changes keep the last plotted position.
     */
    private float mCurrentX = -1f;
    private float mCurrentY = -1f;

    // 图纸上的最大刻度（G 值），半径 mRadius 对应该值
    private static final float MAX_G = 1.27f;
    private static final float G_1_0 = 1.0f;

    // 最大轨迹点数
    private static final int MAX_TRAIL_SIZE = 40;
    /**
     * Ring buffer: mTrailHead is the next slot to write, and the mTrailCount valid points end just
     * before it, oldest first.
     */
    private final float[] mTrailX = new float[MAX_TRAIL_SIZE];
    private final float[] mTrailY = new float[MAX_TRAIL_SIZE];
    private int mTrailHead = 0;  // 写指针
    private int mTrailCount = 0; // 当前有效点数

    public EqSceneView(Context context) {
        this(context, null);
    }

    public EqSceneView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqSceneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.DKGRAY);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(3f);

        mDashedGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDashedGridPaint.setColor(0xFF666666);
        mDashedGridPaint.setStyle(Paint.Style.STROKE);
        mDashedGridPaint.setStrokeWidth(2f);
        mDashedGridPaint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f}, 0f));

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(0xFFFF4444);
        mPointPaint.setStyle(Paint.Style.FILL);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(0x80FF0000);
        mShadowPaint.setStyle(Paint.Style.FILL);

        // 轨迹画笔
        mTrailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrailPaint.setColor(0xFF3B82F6);
        mTrailPaint.setStyle(Paint.Style.STROKE);
        mTrailPaint.setStrokeWidth(8f);
        mTrailPaint.setStrokeCap(Paint.Cap.ROUND);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.LTGRAY);
        mTextPaint.setTextSize(20f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // The font is not loaded in the layout editor preview; if loading fails, the default
        // typeface stays and only the stack trace is printed.
        if (!isInEditMode()) {
            try {

                Typeface audiFont = ResourcesCompat.getFont(getContext(), R.font.audi_family);
                mTextPaint.setTypeface(audiFont);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mGLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGLabelPaint.setColor(Color.LTGRAY);
        mGLabelPaint.setTextSize(20f);
        mGLabelPaint.setTextAlign(Paint.Align.CENTER);
        mGLabelPaint.setTypeface(Typeface.SANS_SERIF);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2f;
        mCenterY = h / 2f;
        // The radius is 80% of half the shorter side, leaving room for labels outside it; a
        // 400x300 view gives 0.8 * 150 = 120 px.
        mRadius = (Math.min(w, h) / 2f) * 0.8f;

        if (mCurrentX == -1f) {
            mCurrentX = mCenterX;
            mCurrentY = mCenterY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawLine(mCenterX, mCenterY - mRadius, mCenterX, mCenterY + mRadius, mGridPaint);
        canvas.drawLine(mCenterX - mRadius, mCenterY, mCenterX + mRadius, mCenterY, mGridPaint);

        // With MAX_G at 1.27, a 120 px radius puts the 1.0G ring at about 94.5 px and the 0.3G
        // ring at about 28.3 px.
        float radius_1_0g = (mRadius / MAX_G )* G_1_0;
        canvas.drawCircle(mCenterX, mCenterY, radius_1_0g, mGridPaint);

        float radius_0_3g = (mRadius / MAX_G) * 0.3f;
        canvas.drawCircle(mCenterX, mCenterY, radius_0_3g, mDashedGridPaint);

        canvas.drawText("0.3G", mCenterX + 40, mCenterY - radius_0_3g - 10, mGLabelPaint);
        canvas.drawText("1.0G", mCenterX + 60, mCenterY - radius_1_0g - 10, mGLabelPaint);

        // Labels sit 15 px beyond the radius, so a positive gy in updateGForce plots toward ACCEL
        // below the centre and a positive gx toward R.
        float labelOffset = mRadius + 15;
        canvas.drawText("ACCEL", mCenterX, mCenterY + labelOffset, mTextPaint);
        canvas.drawText("BRAKE", mCenterX, mCenterY - labelOffset + 10, mTextPaint);
        canvas.drawText("L", mCenterX - labelOffset, mCenterY + 10, mTextPaint);
        canvas.drawText("R", mCenterX + labelOffset, mCenterY + 10, mTextPaint);

        // 使用有界循环缓冲区遍历绘制轨迹，越旧的线段越透明
        if (mTrailCount > 1) {
            for (int i = 0; i < mTrailCount - 1; i++) {
                // The oldest point sits at head minus count; adding MAX_TRAIL_SIZE keeps the
                // modulo operand non-negative. With head 3, count 40 and i 0, this gives (3 - 40 +
                // 40) % 40 = 3.
                int startIndex = (mTrailHead - mTrailCount + i + MAX_TRAIL_SIZE) % MAX_TRAIL_SIZE;
                int endIndex = (startIndex + 1) % MAX_TRAIL_SIZE;

                float startX = mTrailX[startIndex];
                float startY = mTrailY[startIndex];
                float endX = mTrailX[endIndex];
                float endY = mTrailY[endIndex];

                // Alpha rises with i, so the oldest segment is invisible (i = 0 gives 0) and the
                // newest, with 40 points, gets 255 * 39 / 40 = 248.
                float ratio = (float) i / mTrailCount;
                int alpha = (int) (255 * ratio);
                mTrailPaint.setAlpha(alpha);
                canvas.drawLine(startX, startY, endX, endY, mTrailPaint);
            }
        }

        // The shadow is drawn first and is 6 px wider, so the solid point covers its middle and
        // leaves a translucent ring.
        canvas.drawCircle(mCurrentX, mCurrentY, 26f, mShadowPaint);
        canvas.drawCircle(mCurrentX, mCurrentY, 20f, mPointPaint);
    }

    public void updateGForce(double gx, double gy) {
        // Pixels per G; with a 120 px radius, 1 G is about 94.5 px.
        float scale =  (mRadius / MAX_G);
        float targetX = mCenterX + (float) (gx * scale);
        float targetY = mCenterY + (float) (gy * scale);

        double distance = Math.sqrt(Math.pow(targetX - mCenterX, 2) + Math.pow(targetY - mCenterY, 2));
        // A point outside the plot is pulled back along its direction onto the outer circle: with
        // a 120 px radius, a target 240 px right of centre becomes 120 px right.
        if (distance > mRadius) {
            double ratio = mRadius / distance;
            targetX = mCenterX + (float) ((targetX - mCenterX) * ratio);
            targetY = mCenterY + (float) ((targetY - mCenterY) * ratio);
        }

        // 极简条件防抖过滤。
        // 如果物理点距离最新一个点几乎未动（小于 1 个像素点位），则仅更新对焦圆点，不纳入轨迹缓冲区，防止圆心拖尾。
        if (mTrailCount > 0) {
            int lastIndex = (mTrailHead + MAX_TRAIL_SIZE - 1) % MAX_TRAIL_SIZE;
            float offsetX = Math.abs(targetX - mTrailX[lastIndex]);
            float offsetY = Math.abs(targetY - mTrailY[lastIndex]);
            // The check compares against the last stored point, not the marker, so slow drift is
            // skipped until it adds up to a pixel on either axis and is then recorded.
            if (offsetX < 1.0f && offsetY < 1.0f) {
                mCurrentX = targetX;
                mCurrentY = targetY;
                postInvalidateOnAnimation();
                return;
            }
        }

        mCurrentX = targetX;
        mCurrentY = targetY;

        // 写入环形缓冲区，满时覆盖最旧的点
        mTrailX[mTrailHead] = targetX;
        mTrailY[mTrailHead] = targetY;
        // The head wraps to 0 after slot 39; the count stops at 40, after which each write
        // replaces the oldest point.
        mTrailHead = (mTrailHead + 1) % MAX_TRAIL_SIZE;
        if (mTrailCount < MAX_TRAIL_SIZE) {
            mTrailCount++;
        }

        postInvalidateOnAnimation();
    }

    /**
     * The arrays are left as they are, because a count of 0 makes onDraw and the jitter check
     * ignore them; the marker returns to the centre from the last onSizeChanged.
     */
    public void reset() {
        mCurrentX = mCenterX;
        mCurrentY = mCenterY;
        mTrailCount = 0; // 重置有效计数
        mTrailHead = 0;
        postInvalidate();
    }
}
