/*
 * Drives HomeActivity under Robolectric with native graphics and a Camera shadow whose takePicture
 * hands back a JPEG the test sets, then checks the preview, capture, camera switching, pause and
 * resume, and gallery pick flows. Helpers build the activity, find the single CameraPreview in
 * R.id.layout, fire the fake surface's created and changed callbacks so the preview has a sized
 * surface, and make a 40x20 JPEG whose left half is red and right half blue. Captures are read
 * from the static Utilities.capturedImage, which tests clear before use. Gallery picks go through
 * a fake media provider, and the test waits for TextActivity's picture by polling the main looper.
 */
package snap.snapster.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.widget.*;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import snap.snapster.photo.editor.classes.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class HomeActivityTest {

    /**
     * setup() runs the whole launch lifecycle through resume and visible, so the layout and its
     * preview exist when this returns.
     */
    private static ActivityController<HomeActivity> start() {
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private static FrameLayout layout(Activity a) {
        return a.findViewById(R.id.layout);
    }

    /**
     * Counts CameraPreview children, so tests can check that pausing leaves 0 and that switching
     * cameras never stacks a second preview.
     */
    private static int count(Activity a) {
        int n = 0;
        for (int i = 0; i < layout(a).getChildCount(); i++) {
            if (layout(a).getChildAt(i) instanceof CameraPreview) n++;
        }
        return n;
    }

    // The preview sits at index 0 and is the only one in the layout.
    private static CameraPreview preview(Activity a) {
        assertEquals(1, count(a));
        return (CameraPreview) layout(a).getChildAt(0);
    }

    /**
     * Plays the surface lifecycle a display would: every registered callback gets surfaceCreated,
     * then a 320x470 surfaceChanged with format 0. Capture tests call this before pressing the
     * shutter.
     */
    private static void drive(CameraPreview p) {
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(p).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
        h.emitSurfaceChanged(0, 320, 470);
    }

    /**
     * The red 20x20 square covers the left half of a blue 40x20 frame, so after a quarter turn the
     * side red lands on gives the direction: clockwise puts red on top, counterclockwise puts it
     * at the bottom. Quality 100 keeps the colours close to pure for red() and blue().
     */
    private static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, 20, 20, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Loose thresholds absorb JPEG colour bleed: red means a red channel over 200 with blue under
     * 80, and blue() mirrors it.
     */
    private static boolean red(int c) {
        return Color.red(c) > 200 && Color.blue(c) < 80;
    }

    private static boolean blue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 80;
    }

    /**
     * Returns null until TextActivity has set a drawable on R.id.pictuer_img, which loaded() uses
     * as its wait condition.
     */
    private static Bitmap shown(Activity t) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) t.findViewById(R.id.pictuer_img)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    // A 40x20 JPEG file whose EXIF asks for a 90-degree turn.
    private static File exifJpeg() throws IOException {
        File f = File.createTempFile("pick", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(jpeg());
        out.close();
        // EXIF is written after the pixels, so the stored image stays 40x20 while its orientation
        // tag asks readers to turn it; a loader that honours the tag yields a 20x40 picture.
        ExifInterface e = new ExifInterface(f.getPath());
        e.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        e.saveAttributes();
        return f;
    }

    // Starts TextActivity in edit mode and waits for DownloadImageTask's picture.
    private static Bitmap loaded(Intent i) throws InterruptedException {
        // Cleared so no earlier capture can be what shows up in the image view.
        Utilities.capturedImage = null;
        TextActivity t = Robolectric.buildActivity(TextActivity.class, i).setup().get();
        Bitmap b = null;
        // Up to 500 rounds, 20 ms apart (about 10 seconds), draining the main looper each time so
        // a result posted from the background can reach the view; returns null if no picture ever
        // appears.
        for (int k = 0; k < 500 && b == null; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            b = shown(t);
            Thread.sleep(20);
        }
        return b;
    }

    // A media provider answering every query with c.
    private static void provide(final Cursor c) {
        // Every query on the "media" authority returns the same cursor c; the write operations do
        // nothing.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] sa, String o) { return c; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] sa) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] sa) { return 0; }
        });
    }

    @Test
    public void startsOnBackCameraAndBackFinishes() {
        HomeActivity a = start().get();
        assertNotNull(preview(a));
        assertNotNull(CameraPreview.mCamera);
        // The camera opened at launch has id 0, and back finishes the activity.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void captureTurnsAndScalesFrameIntoTextActivity() {
        HomeActivity a = start().get();
        drive(preview(a));
        // The frame the shadowed takePicture passes to the JPEG callback.
        JpegCamera.jpeg = jpeg();
        Utilities.capturedImage = null;
        a.findViewById(R.id.btnCapture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Utilities.capturedImage;
        // The saved capture must be scaled to exactly the display's width and height.
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
        // After a clockwise quarter turn the red half lies on top and the blue half below; the
        // samples sit in the top fifth and bottom fifth, so a counterclockwise turn, which puts
        // red below, would fail here.
        assertTrue(red(b.getPixel(w * 3 / 4, h / 5)));
        assertTrue(blue(b.getPixel(w / 4, h * 4 / 5)));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), i.getComponent().getClassName());
        // assertSame: the very Bitmap object in capturedImage must be what TextActivity shows.
        assertSame(b, shown(Robolectric.buildActivity(TextActivity.class, i).setup().get()));
    }

    @Test
    public void switchTogglesCameras() {
        HomeActivity a = start().get();
        // Two clicks: the first must open camera 1 and the second camera 0; each must release the
        // previous Camera and put a new preview in place of the old, and preview() asserts there
        // is still exactly one.
        for (int id : new int[] {1, 0}) {
            Camera old = CameraPreview.mCamera;
            CameraPreview p = preview(a);
            a.findViewById(R.id.btnCamera).performClick();
            assertTrue(shadowOf(old).isReleased());
            assertNotSame(p, preview(a));
            assertEquals(id, ShadowCamera.getLastOpenedCameraId());
        }
    }

    @Test
    public void pauseDropsPreviewAndResumeOpensBackCamera() {
        ActivityController<HomeActivity> c = start();
        HomeActivity a = c.get();
        // Switching to camera 1 first shows that resume opens camera 0 rather than the last one
        // used.
        a.findViewById(R.id.btnCamera).performClick();
        c.pause();
        assertEquals(0, count(a));
        // Pausing clears the static CameraPreview.mCamera as well as removing the preview view.
        assertNull(CameraPreview.mCamera);
        c.resume();
        assertNotNull(preview(a));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // After resume the next switch goes to 1, so the toggle starts again from camera 0.
        a.findViewById(R.id.btnCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void galleryPickLoadsTurnedImage() throws Exception {
        HomeActivity a = start().get();
        a.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        // receiveResult below matches on this chooser intent, so the result comes back with
        // request code 3.
        assertEquals(3, r.requestCode);
        Intent pick = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        final String path = exifJpeg().getPath();
        // The cursor's _data column holds the file path, so the picked content URI resolves to the
        // EXIF-tagged file.
        MatrixCursor m = new MatrixCursor(new String[] {"_data"});
        m.addRow(new Object[] {path});
        provide(m);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(uri, i.getData());
        // The picked URI is passed twice: as the intent data and as the EditMode extra.
        assertEquals(uri, i.getExtras().get("EditMode"));
        Bitmap b = loaded(i);
        // The EXIF turn is applied: 40x20 becomes 20x40 with red on top at (10,5) and blue below
        // at (10,35), a clockwise turn.
        assertTrue(b.getHeight() > b.getWidth());
        assertTrue(red(b.getPixel(10, 5)));
        assertTrue(blue(b.getPixel(10, 35)));
    }

    @Test
    public void frontCaptureTurnsTheOtherWay() {
        HomeActivity a = start().get();
        a.findViewById(R.id.btnCamera).performClick();
        drive(preview(a));
        JpegCamera.jpeg = jpeg();
        a.findViewById(R.id.btnCapture).performClick();
        Bitmap b = Utilities.capturedImage;
        // With the front camera the turn goes counterclockwise: at mid-width, red is in the bottom
        // fifth and blue in the top fifth.
        assertTrue(red(b.getPixel(b.getWidth() / 2, b.getHeight() * 4 / 5)));
        assertTrue(blue(b.getPixel(b.getWidth() / 2, b.getHeight() / 5)));
    }

    @Test
    public void pickWithoutMediaPathIsShownAsDecoded() throws Exception {
        // A file URI needs no media lookup; the picture comes out 40x20, so on this path the EXIF
        // tag is not applied.
        Uri uri = Uri.fromFile(exifJpeg());
        Bitmap b = loaded(new Intent().setData(uri).putExtra("EditMode", uri));
        assertEquals(40, b.getWidth());
        assertEquals(20, b.getHeight());
        // A provider without the path column, then one with no rows: the stream is decoded.
        uri = Uri.parse("content://media/external/images/media/2");
        for (Cursor c : new Cursor[] {new MatrixCursor(new String[] {"_id"}), new MatrixCursor(new String[] {"_data"})}) {
            provide(c);
            // A new FileInputStream per round, since a stream read by one load cannot be read
            // again.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(exifJpeg()));
            // Width 40 again: neither cursor yields a path, and the decoded stream is shown
            // unturned.
            assertEquals(40, loaded(new Intent().setData(uri).putExtra("EditMode", uri)).getWidth());
        }
    }
}
