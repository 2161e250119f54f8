/*
 * Robolectric tests that run DrawActivity with native graphics. Each test fills
 * Utilities.capturedImage with a white, screen-sized bitmap, builds the activity, and sends
 * synthetic horizontal drags to the drawing view. Output is checked by drawing the view into a
 * bitmap and counting pixels of a colour down the column x=100, which measures stroke thickness.
 * The tests cover brush size, eraser, colour and clear; saving and sharing into a PhotoEditor
 * folder on external storage; the toasts shown when that path is a plain file; and going back
 * home.
 */
package snap.snapster.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import snap.snapster.photo.editor.classes.Utilities;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {
    DrawActivity a;
    View v;

    private void start() {
        DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Utilities.capturedImage = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        // The white fill is the background that width() later counts as untouched.
        Utilities.capturedImage.eraseColor(Color.WHITE);
        // Robolectric's fake media provider rejects "_data" that a targetSdk-22 app may set
        ShadowContentResolver.registerProviderInternal("media", null);
        a = Robolectric.buildActivity(DrawActivity.class).setup().get();
        v = a.findViewById(R.id.drawing);
    }

    /**
     * Sends five events along row y: DOWN at x=20, MOVE at 60, 100 and 140, then UP at 180, so the
     * stroke crosses x=100 where width() samples.
     */
    private void drag(int y) {
        int[] xs = {20, 60, 100, 140, 180};
        for (int i = 0; i < 5; i++) {
            int act = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The arguments are downTime, eventTime (0 to 4 ms), action, x, y and metaState.
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, act, xs[i], y, 0));
        }
    }

    private Bitmap snap() {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    // rows around y at x=100 whose pixel has the given colour (within tolerance)
    private static int width(Bitmap b, int y, int c) {
        int n = 0;
        // Scans rows y-40 through y+40, 81 in all, so a column that matches everywhere returns 81.
        // Alpha is ignored, and a pixel counts when its summed channel difference is under 60.
        for (int r = y - 40; r <= y + 40; r++) {
            int p = b.getPixel(100, r);
            if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
                    + Math.abs(Color.blue(p) - Color.blue(c)) < 60) n++;
        }
        return n;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void drawsWithBrushColourEraserAndClear() {
        start();
        drag(45);
        Bitmap b = snap();
        // This pixel is 45 rows below the stroke and must still be plain background.
        assertEquals(Color.WHITE, b.getPixel(100, 90));
        int thin = width(b, 45, Color.BLACK);
        // The default brush should give about 10 rows, and the range allows for antialiased edges.
        assertTrue("" + thin, thin >= 8 && thin <= 12);
        click(R.id.draw_btn);
        click(R.id.brush2);
        drag(135);
        int wide = width(snap(), 135, Color.BLACK);
        // After brush2 is chosen, the stroke should be about 40 rows thick.
        assertTrue("" + wide, wide >= 36 && wide <= 44);
        click(R.id.erase_btn);
        click(R.id.erase1);
        drag(135);
        b = snap();
        assertEquals(0, width(b, 135, Color.BLACK));
        // Erasing over the wide stroke must bring the whole 81-row column back to the white
        // picture, not to transparent.
        assertEquals(81, width(b, 135, Color.WHITE));
        assertTrue(width(b, 45, Color.BLACK) >= 8);
        // Passes the third swatch of the first colour row straight to the click handler; the next
        // stroke is expected to be red.
        a.paintClicked(((ViewGroup) a.findViewById(R.id.paint_colors1)).getChildAt(2));
        drag(225);
        int red = width(snap(), 225, Color.RED);
        assertTrue("" + red, red >= 36 && red <= 44);
        click(R.id.clear_btn);
        b = snap();
        // After clear, both earlier stroke rows must be fully white again.
        assertEquals(81, width(b, 45, Color.WHITE));
        assertEquals(81, width(b, 225, Color.WHITE));
    }

    @Test
    public void savesAndShares() throws Exception {
        start();
        drag(45);
        click(R.id.save_btn);
        // Confirms the save dialog with its yes button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveShareActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getBooleanExtra("share", true));
        File f = new File(i.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoEditor"), f.getParentFile());
        byte[] j = java.nio.file.Files.readAllBytes(f.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(j, 0, j.length);
        assertEquals(v.getWidth(), b.getWidth());
        assertEquals(v.getHeight(), b.getHeight());
        assertTrue(width(b, 45, Color.BLACK) >= 8);
        // ORing with 0xFF030303 sets alpha and the two lowest bits of each channel, so a slightly
        // rounded colour such as 0xFC still compares equal to white.
        assertEquals(Color.WHITE, b.getPixel(100, 90) | 0xFF030303);
        f.delete();
        click(R.id.share_btn);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveShareActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("share", false));
        assertTrue(new File(i.getStringExtra("path")).isFile());
    }

    @Test
    public void failedWriteOpensNoSaveScreen() throws Exception {
        start();
        // A plain file is placed where the PhotoEditor folder would be, so that directory cannot
        // be created and both save and share have to fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoEditor").createNewFile());
        click(R.id.save_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        click(R.id.share_btn);
        assertNull(shadowOf(a).getNextStartedActivity());
        // One toast is expected for the failed save and one for the failed share.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Oops! Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesHome() {
        start();
        a.onBackPressed();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        // CLEAR_TOP must be set on the intent that returns to HomeActivity.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
