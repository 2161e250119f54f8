package snap.snapster.photo.editor.classes;

import java.io.IOException;
import java.util.List;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Live camera preview that keeps the camera's aspect ratio and fits inside its parent.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    /** The camera opened by the newest preview; null once it is stopped. */
    public static Camera mCamera;

    public static enum LayoutMode {
        FitToParent
    }

    private final Activity mActivity;
    private final int mCameraId;
    // The camera this view opened, so an old view never touches a newer view's camera.
    private Camera mOwnCamera;
    private int mPreviewWidth, mPreviewHeight;
    private int mDisplayOrientation;
    private boolean mSafeToTakePicture = false;

    /** FitToParent is the only layout mode. */
    public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        mActivity = activity;
        mCameraId = cameraId;
        try {
            mOwnCamera = Camera.open(cameraId);
            mCamera = mOwnCamera;
        } catch (RuntimeException e) {
            // Camera missing or in use: the view stays empty.
            Log.e(TAG, "Cannot open camera " + cameraId, e);
        }
        getHolder().addCallback(this);
    }

    public boolean isSafeToTakePicture() {
        return mSafeToTakePicture;
    }

    public void setSafeToTakePicture(boolean safe) {
        mSafeToTakePicture = safe;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mOwnCamera == null) {
            return;
        }
        try {
            mOwnCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "Cannot set preview display", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mOwnCamera == null) {
            return;
        }
        mSafeToTakePicture = false;
        try {
            mOwnCamera.stopPreview();
            mDisplayOrientation = displayOrientation();
            Camera.Parameters params = mOwnCamera.getParameters();
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes(), width, height);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                mOwnCamera.setParameters(params);
            }
            mOwnCamera.setDisplayOrientation(mDisplayOrientation);
            mOwnCamera.startPreview();
            mSafeToTakePicture = true;
            // Re-fit only when the size changed, so a new layout does not loop.
            if (size != null && (size.width != mPreviewWidth || size.height != mPreviewHeight)) {
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;
                requestLayout();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot start preview", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /** Stops and releases this view's camera; safe to call more than once. */
    public void stop() {
        mSafeToTakePicture = false;
        if (mOwnCamera == null) {
            return;
        }
        try {
            mOwnCamera.stopPreview();
            mOwnCamera.release();
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot release camera", e);
        }
        if (mCamera == mOwnCamera) {
            mCamera = null;
        }
        mOwnCamera = null;
    }

    /** Fits the preview size, as shown on screen, inside the parent's size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentW = MeasureSpec.getSize(widthMeasureSpec);
        int parentH = MeasureSpec.getSize(heightMeasureSpec);
        if (mPreviewWidth <= 0 || mPreviewHeight <= 0 || parentW <= 0 || parentH <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int pw = isTurned() ? mPreviewHeight : mPreviewWidth;
        int ph = isTurned() ? mPreviewWidth : mPreviewHeight;
        int w, h;
        if ((long) parentW * ph > (long) parentH * pw) {
            // Parent is wider than the preview: use the full height.
            h = parentH;
            w = (int) ((long) parentH * pw / ph);
        } else {
            w = parentW;
            h = (int) ((long) parentW * ph / pw);
        }
        setMeasuredDimension(w, h);
    }

    private boolean isTurned() {
        return mDisplayOrientation == 90 || mDisplayOrientation == 270;
    }

    /**
     * Picks the size whose shown aspect ratio is closest to the surface's; near ties go to the
     * larger size. Returns null when there is nothing to choose from.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return null;
        }
        double target = (width > 0 && height > 0) ? (double) width / height : 0;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s == null || s.width <= 0 || s.height <= 0) {
                continue;
            }
            double ratio = isTurned() ? (double) s.height / s.width : (double) s.width / s.height;
            double diff = target > 0 ? Math.abs(ratio - target) : 0;
            if (best == null || diff < bestDiff - 0.01) {
                best = s;
                bestDiff = diff;
            } else if (diff <= bestDiff + 0.01 && s.width * s.height > best.width * best.height) {
                best = s;
                bestDiff = Math.min(bestDiff, diff);
            }
        }
        return best;
    }

    /** The usual camera display orientation for the activity's current rotation. */
    private int displayOrientation() {
        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(mCameraId, info);
        } catch (RuntimeException e) {
            // No info: typical sensors (back 90, front 270) both give this.
            return (90 - degrees + 360) % 360;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
