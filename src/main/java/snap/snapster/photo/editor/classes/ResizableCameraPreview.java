package snap.snapster.photo.editor.classes;

import android.app.Activity;

public class ResizableCameraPreview extends CameraPreview {

    /**
     * addReversedSizes is not used; it is only part of the signature the caller uses.
     */
    public ResizableCameraPreview(Activity activity, int cameraId, CameraPreview.LayoutMode mode, boolean addReversedSizes) {
        super(activity, cameraId, mode);
    }
}
