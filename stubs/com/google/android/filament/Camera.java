// Stand-in for Filament's Camera (see README): it keeps its exposure, projection and lookAt.
package com.google.android.filament;

public class Camera {
    public enum Fov { VERTICAL, HORIZONTAL }

    private float mAperture, mShutterSpeed, mSensitivity;
    private double mFov, mAspect;
    private Fov mFovDirection = Fov.VERTICAL;
    private final double[] mEye = new double[3];

    public void setExposure(float aperture, float shutterSpeed, float sensitivity) {
        mAperture = aperture; mShutterSpeed = shutterSpeed; mSensitivity = sensitivity;
    }

    public void setProjection(double fovInDegrees, double aspect, double near, double far, Fov direction) {
        mFov = fovInDegrees; mAspect = aspect; mFovDirection = direction;
    }

    public void lookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ,
                       double upX, double upY, double upZ) {
        mEye[0] = eyeX; mEye[1] = eyeY; mEye[2] = eyeZ;
    }

    public float getAperture() { return mAperture; }

    public float getSensitivity() { return mSensitivity; }

    public double getFieldOfViewInDegrees(Fov direction) {
        if (direction == mFovDirection) return mFov;
        double ratio = direction == Fov.HORIZONTAL ? mAspect : 1.0 / mAspect;
        return Math.toDegrees(2.0 * Math.atan(Math.tan(Math.toRadians(mFov) / 2.0) * ratio));
    }

    public double[] getPosition(double[] out) {
        if (out == null) out = new double[3];
        System.arraycopy(mEye, 0, out, 0, 3);
        return out;
    }
}
