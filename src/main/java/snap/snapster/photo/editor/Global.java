/*
 * Holds the app-wide list of sticker category names in a static array.
 */
package snap.snapster.photo.editor;

import android.app.Application;

public class Global extends Application  {
    public static String[] stickerCatArray = {"People","Nature","Food","Diversity","Activity", "Travel","Objects","Flags","Symbols"};
}
