/*
 * Exercises TextActivity: typing and dragging the caption, pinching to resize it, the sticker
 * panel, dragging stickers to the trash, save and share, handing the composed picture to
 * DrawActivity, and back handling. setUp builds HomeActivity, puts a 480x800 all-red bitmap in
 * Utilities.capturedImage, and starts TextActivity with an empty intent. Touch helpers either call
 * a view directly or route events through the decor view so hit-testing picks the target, idling
 * the main looper after each. saved() checks the JPEG written for save or share and its MediaStore
 * insert.
 */
package snap.snapster.photo.editor;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import snap.snapster.photo.editor.classes.DrawingView;
import snap.snapster.photo.editor.classes.Utilities;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {
    private TextActivity a;
    private Bitmap pic;

    @Before
    public void setUp() {
        // Robolectric's fake media provider rejects "_data" that a targetSdk-22 app may set
        ShadowContentResolver.registerProviderInternal("media", null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Solid red, so any sampled pixel of the saved or drawn output can be checked with red().
        pic = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.RED);
        Utilities.capturedImage = pic;
        // The loop after this drains every start made during setup, so later checks see only
        // starts the test caused.
        a = Robolectric.buildActivity(TextActivity.class, new Intent()).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent ev(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * Builds an n-pointer event at y=150 with pointer 0 at x=160-d and pointer 1 at 160+d, so two
     * pointers are 2d apart; for example d=150 puts them at 10 and 310.
     */
    private static MotionEvent two(int action, int n, float d) {
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            c[i] = new PointerCoords();
            c[i].x = 160 + (i == 0 ? -d : d);
            c[i].y = 150;
            c[i].pressure = c[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Samples the pixel at mid-width, a third of the way down; its hex value becomes the failure
     * message.
     */
    private static void red(Bitmap b) {
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 3);
        assertTrue(Integer.toHexString(p), Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
    }

    /**
     * Expects the next start to be SaveShareActivity with the given share flag; the default is the
     * opposite, so a missing extra fails. The file must exist in the folder_name directory under
     * external storage and decode red, and the last MediaStore insert must carry its absolute path
     * in _data.
     */
    private void saved(boolean share) throws Exception {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveShareActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(share, i.getBooleanExtra("share", !share));
        File f = new File(i.getStringExtra("path"));
        assertTrue(f.exists());
        assertEquals(new File(Environment.getExternalStorageDirectory() + a.getString(R.string.folder_name)), f.getParentFile());
        byte[] j = java.nio.file.Files.readAllBytes(f.toPath());
        red(BitmapFactory.decodeByteArray(j, 0, j.length));
        List<ShadowContentResolver.InsertStatement> s = shadowOf(a.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement last = s.get(s.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last.getUri());
        assertEquals(f.getAbsolutePath(), last.getContentValues().getAsString("_data"));
    }

    @Test
    public void captionIsTypedReopenedAndDragged() {
        EditText e = (EditText) v(R.id.edtTag);
        TextView t = (TextView) v(R.id.txtFinalTag);
        // The text button shows and focuses the editor and hides the caption; Done copies the
        // typed text into the caption and swaps them back.
        v(R.id.mText).performClick();
        assertTrue(e.getVisibility() == VISIBLE && e.hasFocus() && t.getVisibility() == GONE);
        e.setText("Hi");
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Hi", t.getText().toString());
        assertTrue(e.getVisibility() == GONE && t.getVisibility() == VISIBLE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) t.getLayoutParams();
        int top = lp.topMargin;
        // A drag moves the caption by the finger's vertical change: down at top+10 and move to
        // top+60 give topMargin top+50.
        t.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, top + 10));
        t.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, top + 60));
        assertEquals(top + 50, ((ViewGroup.MarginLayoutParams) t.getLayoutParams()).topMargin);
        // A move to y=90 must leave the margin unchanged, so this move is not applied.
        t.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 90));
        assertEquals(top + 50, ((ViewGroup.MarginLayoutParams) t.getLayoutParams()).topMargin);
        // Two taps on the caption reopen the editor and hide the caption.
        t.performClick();
        t.performClick();
        assertTrue(e.getVisibility() == VISIBLE && t.getVisibility() == GONE);
    }

    @Test
    public void pinchGrowsCaption() {
        TextView t = (TextView) v(R.id.txtFinalTag);
        float size = t.getTextSize();
        // The pointers start 200 apart and spread in steps of 10 to 300 apart (d from 100 to 150);
        // for a 50% wider spread the text must grow by more than 20%.
        a.dispatchTouchEvent(two(MotionEvent.ACTION_DOWN, 1, 100));
        // The action carries pointer index 1 in its index bits, marking the second finger going
        // down.
        a.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 100));
        for (int d = 105; d <= 150; d += 5) a.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 2, d));
        a.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 150));
        a.dispatchTouchEvent(two(MotionEvent.ACTION_UP, 1, 150));
        assertTrue(t.getTextSize() > size * 1.2f);
    }

    @Test
    public void stickerPanelListsAndAddsStickers() throws Exception {
        View panel = v(R.id.layout_sticker);
        v(R.id.sticker_btn).performClick();
        assertEquals(VISIBLE, panel.getVisibility());
        ViewGroup strip = (ViewGroup) ((ViewGroup) v(R.id.tabs)).getChildAt(0);
        // One tab per entry of Global.stickerCatArray, nine in all, in the same order.
        assertEquals(9, strip.getChildCount());
        for (int i = 0; i < 9; i++)
            assertEquals(Global.stickerCatArray[i], ((TextView) strip.getChildAt(i)).getText().toString());
        strip.getChildAt(3).performClick();
        idle();
        ViewPager p = (ViewPager) v(R.id.pager);
        assertEquals(3, p.getCurrentItem());
        // The fragment is found by the tag FragmentPagerAdapter gives it, android:switcher:<pager
        // id>:<position>.
        GridView g = (GridView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + p.getCurrentItem()).getView().findViewById(R.id.smileyGrid);
        // The grid lists exactly the asset files in the category's folder, in listing order.
        String[] names = a.getAssets().list(Global.stickerCatArray[p.getCurrentItem()]);
        assertEquals(names.length, g.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], g.getAdapter().getItem(i));
        // Picking the first sticker adds one icon to the drawing view and closes the panel.
        g.performItemClick(null, 0, 0);
        assertEquals(1, TextActivity.drawView.mIcons.size());
        assertEquals(GONE, panel.getVisibility());
        // Two presses open and shut the panel; with it open, back only closes it and starts
        // nothing.
        v(R.id.sticker_btn).performClick();
        v(R.id.sticker_btn).performClick();
        assertEquals(GONE, panel.getVisibility());
        v(R.id.sticker_btn).performClick();
        a.onBackPressed();
        assertEquals(GONE, panel.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // A touch at a screen point, sent through the activity's window as a finger gives it.
    private void touch(int action, float x, float y) {
        a.getWindow().getDecorView().dispatchTouchEvent(ev(action, x, y));
        idle();
    }

    private void tap(View view) {
        int[] p = new int[2];
        view.getLocationOnScreen(p);
        touch(MotionEvent.ACTION_DOWN, p[0] + view.getWidth() / 2f, p[1] + view.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, p[0] + view.getWidth() / 2f, p[1] + view.getHeight() / 2f);
        // Advances the clock by one second so delayed work posted by the tap runs before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void stickerIsDraggedAndTrashed() {
        DrawingView d = TextActivity.drawView;
        View trash = v(R.id.trash_btn);
        TextView t = (TextView) v(R.id.txtFinalTag);
        int top = ((ViewGroup.MarginLayoutParams) t.getLayoutParams()).topMargin;
        tap(v(R.id.sticker_btn));
        // The first tab, then the second grid cell, each tapped through the window so hit-testing
        // picks the target.
        tap(((ViewGroup) ((ViewGroup) v(R.id.tabs)).getChildAt(0)).getChildAt(0));
        ViewPager p = (ViewPager) v(R.id.pager);
        GridView g = (GridView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + p.getCurrentItem()).getView().findViewById(R.id.smileyGrid);
        tap(g.getChildAt(1));
        assertEquals(GONE, v(R.id.layout_sticker).getVisibility());
        assertEquals(1, d.mIcons.size());
        // copyBounds returns a copy, so b can be shifted later without moving the icon.
        Rect b = d.mIcons.get(0).copyBounds();
        int[] o = new int[2];
        d.getLocationOnScreen(o);
        touch(MotionEvent.ACTION_DOWN, o[0] + b.centerX(), o[1] + b.centerY());
        assertEquals(VISIBLE, trash.getVisibility());
        touch(MotionEvent.ACTION_MOVE, o[0] + b.centerX() + 60, o[1] + b.centerY() - 100);
        // The finger moved by (+60, -100), so the icon's bounds must shift by the same offset
        // while the caption's topMargin stays put.
        b.offset(60, -100);
        assertEquals(b, d.mIcons.get(0).getBounds());
        assertEquals(top, ((ViewGroup.MarginLayoutParams) t.getLayoutParams()).topMargin);
        trash.getLocationOnScreen(o);
        touch(MotionEvent.ACTION_MOVE, o[0] + trash.getWidth() / 2f, o[1] + trash.getHeight() / 2f);
        // Releasing over the trash removes the icon and hides the trash again.
        touch(MotionEvent.ACTION_UP, o[0] + trash.getWidth() / 2f, o[1] + trash.getHeight() / 2f);
        assertTrue(d.mIcons.isEmpty());
        assertEquals(GONE, trash.getVisibility());
    }

    @Test
    public void saveAsksThenSaves() throws Exception {
        // Save asks first: No closes the dialog and opens nothing, and Yes saves and opens the
        // save screen with share=false.
        v(R.id.mSave).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btnNo).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        v(R.id.mSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        saved(false);
    }

    @Test
    public void shareSaves() throws Exception {
        // Share saves at once with share=true; no dialog is answered in this test.
        v(R.id.mShare).performClick();
        saved(true);
    }

    @Test
    public void failedWriteOpensNoSaveScreen() throws Exception {
        // A plain file sits where the save folder should be, so both writes fail: neither save nor
        // share opens the next screen, and each shows the failure toast, two toasts in all.
        assertTrue(new File(Environment.getExternalStorageDirectory() + a.getString(R.string.folder_name)).createNewFile());
        tap(v(R.id.mSave));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        tap(v(R.id.mShare));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Oops! Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensDrawingOnComposedPicture() {
        // Edit replaces capturedImage with a new bitmap the size of child_rel that is still red,
        // then opens DrawActivity.
        v(R.id.mEdit).performClick();
        Bitmap b = Utilities.capturedImage;
        View c = v(R.id.child_rel);
        assertNotSame(pic, b);
        assertEquals(c.getWidth(), b.getWidth());
        assertEquals(c.getHeight(), b.getHeight());
        red(b);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), i.getComponent().getClassName());
        // DrawActivity's drawing view, drawn into a bitmap of its own size, must also show the red
        // picture.
        View dv = Robolectric.buildActivity(DrawActivity.class, i).setup().get().findViewById(R.id.drawing);
        Bitmap out = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);
        dv.draw(new Canvas(out));
        red(out);
    }

    @Test
    public void backCommitsCaptionThenGoesHome() {
        // With the editor closed, back starts HomeActivity with CLEAR_TOP.
        a.onBackPressed();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        EditText e = (EditText) v(R.id.edtTag);
        TextView t = (TextView) v(R.id.txtFinalTag);
        v(R.id.mText).performClick();
        e.setText("Yo");
        // With the editor open, back first commits the typed text to the caption and swaps the
        // views back.
        a.onBackPressed();
        assertEquals("Yo", t.getText().toString());
        assertTrue(e.getVisibility() == GONE && t.getVisibility() == VISIBLE);
    }
}
