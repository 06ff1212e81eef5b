// Stand-in for Filament's UiHelper (see README): it follows a SurfaceView's SurfaceHolder
// callbacks and hands them on to the RendererCallback.
package com.google.android.filament.android;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class UiHelper {
    public enum ContextErrorPolicy { CHECK, DONT_CHECK }

    public interface RendererCallback {
        void onNativeWindowChanged(Surface surface);

        void onDetachedFromSurface();

        void onResized(int width, int height);
    }

    private RendererCallback mRenderCallback;
    private SurfaceView mView;
    private boolean mHasSurface;

    private final SurfaceHolder.Callback mHolderCallback = new SurfaceHolder.Callback() {
        @Override public void surfaceCreated(SurfaceHolder holder) {
            mHasSurface = true;
            mRenderCallback.onNativeWindowChanged(holder.getSurface());
        }

        @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mRenderCallback.onResized(width, height);
        }

        @Override public void surfaceDestroyed(SurfaceHolder holder) { detachSurface(); }
    };

    /**
     * The policy argument is ignored here, whereas Filament's UiHelper keeps it for its context
     * checks.
     */
    public UiHelper(ContextErrorPolicy policy) {}

    public void setRenderCallback(RendererCallback renderCallback) { mRenderCallback = renderCallback; }

    public void attachTo(SurfaceView view) {
        mView = view;
        view.getHolder().addCallback(mHolderCallback);
    }

    public boolean isReadyToRender() { return mHasSurface; }

    public void detach() {
        detachSurface();
        if (mView != null) mView.getHolder().removeCallback(mHolderCallback);
        mView = null;
    }

    private void detachSurface() {
        if (!mHasSurface) return;
        mHasSurface = false;
        mRenderCallback.onDetachedFromSurface();
    }
}
