package snap.snapster.photo.editor;

import android.hardware.Camera;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Hands takePicture's JPEG callback the frame a test put in jpeg. */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    public static byte[] jpeg;

    @Implementation
    protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback r, Camera.PictureCallback j) {
        j.onPictureTaken(jpeg, null);
    }
}
