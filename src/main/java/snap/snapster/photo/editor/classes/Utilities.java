package snap.snapster.photo.editor.classes;

import android.graphics.Bitmap;

public class Utilities {
    /** The picture handed from one screen to the next. */
    public static Bitmap capturedImage;
}
