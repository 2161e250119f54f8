/*
 * Looks up the app's launch intent and builds that activity through create, start, resume and
 * visible. If the window holds a SurfaceView, its callbacks get surfaceCreated and a
 * surfaceChanged sized to the window, so a camera preview has a surface. The decor view is then
 * drawn into an ARGB bitmap, written as PNG, and the activity class and the picture's path are
 * printed.
 */
package snap.snapster.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start, not a test (Surefire's default includes leave this name out): runs the launcher
 * activity inside Robolectric, its host here, and draws its window to target/start.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, which
        // stops the run before anything is built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // visible() attaches the window, so the decor view is laid out and has a size to draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
        View root = activity.getWindow().getDecorView();
        // The display's part: the camera preview's surface is created and sized.
        SurfaceView preview = findSurface(root);
        if (preview != null) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            // The surface is given the root's full size, matching the picture drawn below.
            holder.emitSurfaceChanged(0, root.getWidth(), root.getHeight());
        }
        // createBitmap throws for a zero width or height, so this relies on the decor view having
        // been laid out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Running: " + activity.getClass().getName());
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first search that returns the first SurfaceView in child order, or null when the tree
     * has none.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
