/*
 * Checks SaveShareActivity in save and share modes. start() writes an 8x8 JPEG to t.jpg in
 * external storage, clears TextActivity.pickedImage, and launches the activity with that file's
 * path and the share flag. click() taps a view and returns the activity start it caused, or null.
 * Tests then check which buttons show, the toasts, the share intents, and whether leaving deletes
 * the file.
 */
package snap.snapster.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareActivityTest {
    /**
     * The current test's image file, kept so tests can check whether leaving deleted it.
     */
    File f;

    private SaveShareActivity start(boolean share) throws Exception {
        // Static state, cleared so nothing carries over from an earlier test in the same process.
        TextActivity.pickedImage = null;
        f = new File(Environment.getExternalStorageDirectory(), "t.jpg");
        FileOutputStream o = new FileOutputStream(f);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        o.close();
        return Robolectric.buildActivity(SaveShareActivity.class, new Intent()
                .putExtra("path", f.getPath()).putExtra("share", share)).setup().get();
    }

    private static Intent click(SaveShareActivity a, int id) {
        a.findViewById(id).performClick();
        // Returns null when the click started nothing, which the no-apps test relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void saveModeSaves() throws Exception {
        SaveShareActivity a = start(false);
        // In save mode the three layout rows are hidden and only the save button shows; saving
        // shows a toast and finishes.
        for (int id : new int[] {R.id.btnLayout1, R.id.btnLayout2, R.id.btnLayout3})
            assertFalse(a.findViewById(id).isShown());
        assertTrue(a.findViewById(R.id.saveBtn).isShown());
        click(a, R.id.saveBtn);
        assertEquals("Image saved to Gallery!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backUnsavedAsks() throws Exception {
        SaveShareActivity a = start(false);
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Save Image ?", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        // No closes the dialog and keeps both the file and the activity; a second back followed by
        // Yes deletes the file and finishes.
        d.findViewById(R.id.btnNo).performClick();
        assertFalse(d.isShowing());
        assertTrue(f.exists());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertFalse(f.exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sharesToInstalledApps() throws Exception {
        String[] p = {"com.whatsapp", "com.instagram.android", "com.snapchat.android", "com.facebook.katana"};
        int[] b = {R.id.whatsappBtn, R.id.instaBtn, R.id.snapchatBtn, R.id.fbBtn};
        SaveShareActivity a = start(true);
        assertFalse(a.findViewById(R.id.saveBtn).isShown());
        for (int i = 0; i < 4; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = p[i];
            // Each app is installed just before its button is clicked, and the chooser must wrap
            // an ACTION_SEND pinned to that package with the file's URI as the stream.
            shadowOf(a.getPackageManager()).installPackage(info);
            Intent c = click(a, b[i]);
            assertEquals(Intent.ACTION_CHOOSER, c.getAction());
            Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, s.getAction());
            assertEquals(p[i], s.getPackage());
            assertEquals(Uri.fromFile(f), s.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void shareWithoutAppsAndMore() throws Exception {
        SaveShareActivity a = start(true);
        for (int id : new int[] {R.id.btnLayout1, R.id.btnLayout2, R.id.btnLayout3})
            assertTrue(a.findViewById(id).isShown());
        int[] b = {R.id.whatsappBtn, R.id.instaBtn, R.id.snapchatBtn};
        String[] t = {"Whatsapp", "Instagram", "SnapChat"};
        // With nothing installed, these three buttons start nothing and show an install prompt
        // that names the app.
        for (int i = 0; i < 3; i++) {
            assertNull(click(a, b[i]));
            assertEquals("Please Install " + t[i], ShadowToast.getTextOfLatestToast());
        }
        // Facebook does not prompt; it opens the site with ACTION_VIEW.
        Intent v = click(a, R.id.fbBtn);
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertEquals("http://www.facebook.com", v.getDataString());
        // More shares to any app: the SEND intent has no package, and the chooser is titled
        // share_via.
        Intent c = click(a, R.id.moreBtn);
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        assertEquals(a.getString(R.string.share_via), c.getStringExtra(Intent.EXTRA_TITLE));
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertNull(s.getPackage());
        assertEquals(Uri.fromFile(f), s.getParcelableExtra(Intent.EXTRA_STREAM));
        // Back in share mode deletes the file and finishes.
        a.onBackPressed();
        assertFalse(f.exists());
        assertTrue(a.isFinishing());
    }
}
