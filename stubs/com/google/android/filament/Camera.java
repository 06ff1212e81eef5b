// Stand-in for Filament's Camera (see README): it keeps its exposure, vertical field of view and eye.
package com.google.android.filament;

public class Camera {
    public enum Fov { VERTICAL }

    private float mAperture, mShutterSpeed, mSensitivity;
    private double mFov;
    private final double[] mEye = new double[3];

    public void setExposure(float aperture, float shutterSpeed, float sensitivity) {
        mAperture = aperture; mShutterSpeed = shutterSpeed; mSensitivity = sensitivity;
    }

    /**
     * Only the field of view is kept; Filament builds its projection from aspect, near and far as
     * well.
     */
    public void setProjection(double fovInDegrees, double aspect, double near, double far, Fov direction) {
        mFov = fovInDegrees;
    }

    public void lookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ,
                       double upX, double upY, double upZ) {
        mEye[0] = eyeX; mEye[1] = eyeY; mEye[2] = eyeZ;
    }

    public float getAperture() { return mAperture; }

    public float getSensitivity() { return mSensitivity; }

    public double getFieldOfViewInDegrees(Fov direction) { return mFov; }

    public double[] getPosition(double[] out) {
        if (out == null) out = new double[3];
        System.arraycopy(mEye, 0, out, 0, 3);
        return out;
    }
}
