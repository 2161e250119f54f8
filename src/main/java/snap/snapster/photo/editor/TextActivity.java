/*
 * Shows a photo, lets the user lay a draggable, pinch-resizable caption and tappable stickers over
 * it, then turns the on-screen layout into a JPEG. onCreate loads an interstitial ad, binds views
 * in init, and takes the picture from Utilities.capturedImage or, in edit mode, decodes it from
 * the intent's URI through DownloadImageTask. Sticker tabs are TestFragment grids over asset
 * folders that add Drawables to the static drawView, so init must run before any grid tap. Save
 * and share go through captureImage, which writes the file and registers it with MediaStore; Edit
 * goes through captureImage1, which hands the bitmap to DrawActivity through
 * Utilities.capturedImage. Back commits an open caption edit, closes the sticker panel, or leaves
 * through the interstitial to HomeActivity.
 */
package snap.snapster.photo.editor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import snap.snapster.photo.editor.Adapters.GridAdapter;
import snap.snapster.photo.editor.Adapters.TabsFragmentAdapter;
import snap.snapster.photo.editor.CustomUI.SlidingIconsTabLayout;
import snap.snapster.photo.editor.classes.DrawingView;
import snap.snapster.photo.editor.classes.Utilities;

/**
 * Serves as click listener for its own buttons and sticker images, and as the touch listener that
 * drags the caption vertically.
 */
public class TextActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * pictureBitmap holds the last snapshot taken by captureImage1; pickedImage holds the photo
     * currently shown, set from Utilities.capturedImage or from DownloadImageTask.
     */
    public static Bitmap pictureBitmap, pickedImage;
    /**
     * Static so the static nested TestFragment, which has no reference to this activity, can
     * append stickers; init reassigns it on every onCreate.
     */
    public static DrawingView drawView;
    /**
     * Static for the same reason as drawView: TestFragment hides this panel with the shared
     * topToDown animation after a sticker is picked.
     */
    static LinearLayout stickerLayout;
    static Animation topToDown;
    private static Animation bottomToUp, animScale;
    /**
     * Bound in init and exposed statically; this class does nothing else with it.
     */
    public static ImageButton btnTrash;
    private ImageView imgPicture, img1, img2, img3, img4;
    private ImageButton btnSave, btnShare, btnEdit, btnText, btnSticker, btnClear;
    /**
     * Path of the last JPEG written by captureImage, or null when that write threw IOException;
     * the save and share handlers read it right after calling captureImage.
     */
    private String filePath;
    private TextView txtAddTag;
    private EditText edtAddTag;
    private LinearLayout bLayout;
    /**
     * Screen height in pixels, used by onTouch to bound how far the caption can be dragged.
     */
    private int screenHeight;
    /**
     * ARGB colour: alpha 0x90 (144 of 255, about 56% opaque) over black, used as the background of
     * the text bitmap in openStyleDialog.
     */
    private int textBackground = 0x90000000;
    private RelativeLayout mLayout;
    private Uri imageUri;
    private InterstitialAd admob_interstitial;
    private AdRequest interstial_adRequest;
    /**
     * onAdLoaded shows the interstitial as soon as it loads only while this is true; onAdClosed
     * clears it.
     */
    private boolean showRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        Log.e("textactivity", "on");
        // Started first so the ad has the whole session to load before the user presses back.
        loadInterstitial();
        // Must precede the rest: it binds every view used below and sets the static drawView
        // before any sticker fragment can use it.
        init();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the presence of the EditMode extra matters, not its value; the image then comes
            // from the intent's data URI and is decoded off the main thread.
            if (extras.get("EditMode") != null) {
                imageUri = getIntent().getData();
                new DownloadImageTask().execute(imageUri);

            }
        }

        try {
            // Shown synchronously even when null, which leaves the view empty; in edit mode the
            // task's onPostExecute later replaces this image once decoding finishes.
            Bitmap picture = Utilities.capturedImage;
            if (picture != null) {
                pickedImage = picture;

            }
            imgPicture.setImageBitmap(picture);
        } catch (Exception e) {
            Log.e("catch", "error" + e.getMessage());
            e.printStackTrace();
        }
        setupStickers();
        btnSave.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnText.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        // Starts hidden; captureImage and captureImage1 both make it visible again after each
        // snapshot.
        btnClear.setVisibility(View.GONE);
        btnSticker.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // captureImage hides btnSticker and leaves it hidden, so coming back to this screen, for
        // example from SaveShareActivity, shows it again here.
        if (btnSticker != null) {
            btnSticker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the sticker pager from TabsFragmentAdapter and binds the icon tab strip to it, with
     * the primary colour as the selection indicator.
     */
    private void setupStickers() {
// Get the ViewPager and set it's PagerAdapter so that it can display items
        TabsFragmentAdapter mAdapter = new TabsFragmentAdapter(getSupportFragmentManager());

        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

// Give the SlidingTabLayout the ViewPager, this must be done AFTER the
        // ViewPager has had it's PagerAdapter set.
        SlidingIconsTabLayout mTabStrip = (SlidingIconsTabLayout) findViewById(R.id.tabs);
        // Gives every tab the same width instead of sizing tabs by content.
        mTabStrip.setDistributeEvenly(true);

        mTabStrip.setCustomTabColorizer(new SlidingIconsTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.color_primary);
            }

            @Override
            public int getDividerColor(int position) {
                // Fully transparent, so no dividers are drawn between tabs.
                return Color.TRANSPARENT;
            }

        });

        mTabStrip.setViewPager(mPager);


    }

    /**
     * Binds views, positions the caption, wires caption editing and the pinch detector, and loads
     * the panel animations; onCreate relies on it before any other setup.
     */
    private void init() {

        drawView = (DrawingView) findViewById(R.id.drawingStickers);
        drawView.setErase(true);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        mLayout = (RelativeLayout) findViewById(R.id.child_rel);
        stickerLayout = (LinearLayout) findViewById(R.id.layout_sticker);
        bLayout = (LinearLayout) findViewById(R.id.bottomLine);
        btnSave = (ImageButton) findViewById(R.id.mSave);
        btnShare = (ImageButton) findViewById(R.id.mShare);
        btnEdit = (ImageButton) findViewById(R.id.mEdit);
        btnText = (ImageButton) findViewById(R.id.mText);
        btnSticker = (ImageButton) findViewById(R.id.sticker_btn);
        btnTrash = (ImageButton) findViewById(R.id.trash_btn);
        imgPicture = (ImageView) findViewById(R.id.pictuer_img);
        edtAddTag = (EditText) findViewById(R.id.edtTag);
        txtAddTag = (TextView) findViewById(R.id.txtFinalTag);
        // Puts the caption's bottom edge at the vertical middle: with a 1920 px screen and a 120
        // px caption height, topMargin = 960 - 120 = 840. This needs a fixed pixel height;
        // MATCH_PARENT or WRAP_CONTENT are negative (-1, -2) and instead put the top 1 or 2 px
        // below the middle.
        int height=getResources().getDisplayMetrics().heightPixels;
        height/=2;
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)txtAddTag.getLayoutParams();
        lParams.topMargin = height - lParams.height;
        txtAddTag.setLayoutParams(lParams);
        txtAddTag.requestLayout();
        btnClear = (ImageButton) findViewById(R.id.clear_btn);
        animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);

        // Fed only from onTouchEvent; its listener resizes the caption text.
        scaleGestureDetector = new ScaleGestureDetector(TextActivity.this, new simpleOnScaleGestureListener());

        // onTouch returns false, so taps on the caption still reach this listener after the drag
        // handling; a double tap swaps the caption for the edit box.
        txtAddTag.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {

            }

            @Override
            public void onDoubleClick(View v) {
                edtAddTag.setVisibility(View.VISIBLE);
                txtAddTag.setVisibility(View.GONE);
                edtAddTag.requestFocus();
                showKeyboard(edtAddTag);
            }
        });
        txtAddTag.setOnTouchListener(this);

        edtAddTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Copies the typed text into the caption and swaps back to it; returning false
                // lets the editor also run its default action handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {

                    hideKeyboard(edtAddTag);
                    String txtTag = edtAddTag.getText().toString();
                    txtAddTag.setText(txtTag);
                    txtAddTag.setVisibility(View.VISIBLE);
                    edtAddTag.setVisibility(View.GONE);
                }
                return false;
            }
        });

        bottomToUp = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
        topToDown = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);

    }


    /**
     * Dispatches on view id; every branch except the sticker images first plays animScale on the
     * pressed button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btnSave.getId()) {
            v.startAnimation(animScale);
            showSaveAlert();
        } else if (v.getId() == btnShare.getId()) {
            v.startAnimation(animScale);
            // captureImage runs synchronously on the UI thread, so filePath already reflects this
            // capture when it is checked.
            captureImage();
            if (filePath != null) {
                startActivity(new Intent(this, SaveShareActivity.class)
                        .putExtra("share", true)
                        .putExtra("path", filePath)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                Toast.makeText(getApplicationContext(), "Oops! Image could not be saved", Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == btnEdit.getId()) {
            v.startAnimation(animScale);
            // The snapshot is placed in Utilities.capturedImage before DrawActivity starts.
            captureImage1();
            Intent i = new Intent(getApplicationContext(), DrawActivity.class);
            startActivity(i);
        } else if (v.getId() == btnText.getId()) {
            v.startAnimation(animScale);
            txtAddTag.setVisibility(View.GONE);
            edtAddTag.setVisibility(View.VISIBLE);
            edtAddTag.requestFocus();
            showKeyboard(edtAddTag);
        } else if (v.getId() == btnClear.getId()) {
            v.startAnimation(animScale);
        } else if (v.getId() == btnSticker.getId()) {
            v.startAnimation(animScale);
            // Toggles the sticker panel, starting the slide animation before changing visibility
            // so the animation plays on the panel.
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                stickerLayout.startAnimation(topToDown);
                stickerLayout.setVisibility(View.GONE);
            } else {
                stickerLayout.startAnimation(bottomToUp);
                stickerLayout.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == img1.getId() || v.getId() == img2.getId() || v.getId() == img3.getId() || v.getId() == img4.getId()) {
            stickerLayout.setVisibility(View.GONE);
            if (v.getId() == img1.getId()) {
                drawView.mIcons.add(getResources().getDrawable(R.drawable.a));
            } else if (v.getId() == img2.getId()) {
                drawView.mIcons.add(getResources().getDrawable(R.drawable.ab));
            } else if (v.getId() == img3.getId()) {
                drawView.mIcons.add(getResources().getDrawable(R.drawable.abc));
            } else if (v.getId() == img4.getId()) {
                drawView.mIcons.add(getResources().getDrawable(R.drawable.abcd));
            }

            drawView.init(this);
            drawView.invalidate();
        }
    }

    /**
     * Snapshots mLayout through its drawing cache, writes it as a quality-100 JPEG named by
     * current milliseconds under external storage plus folder_name, and inserts a MediaStore row
     * for it. filePath is set on success and null after an IOException. Everything runs on the UI
     * thread, so the progress dialog opens and closes within this one call.
     */
    protected void captureImage() {

        ProgressDialog progressDialog = new ProgressDialog(TextActivity.this);
        progressDialog.show();
        // Only views visible at this moment appear in the snapshot, which is why the bottom bar,
        // clear and sticker buttons are hidden first.
        bLayout.setVisibility(View.GONE);
        btnClear.setVisibility(View.GONE);
        btnSticker.setVisibility(View.GONE);
        mLayout.setDrawingCacheEnabled(true);
        mLayout.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(mLayout.getDrawingCache());
        mLayout.setDrawingCacheEnabled(false);

        Canvas c = new Canvas(b);
        String path = (Environment.getExternalStorageDirectory().getAbsolutePath()) + getString(R.string.folder_name);
        File dir = new File(path);
        // mkdir creates only the last path segment, so folder_name must name a single directory
        // directly under the external storage root or the write below fails.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Two captures in the same millisecond would get the same file name.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.folder_name) + "/" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(f);
            c.drawBitmap(b, 0, 0, null);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // The bucket id is the hash of the lower-cased full file path, and the bucket name is
            // the lower-cased file name.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, f.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, f.getName().toLowerCase(Locale.US));
            // The raw _data column records the absolute file path so the media store row points at
            // the written file.
            values.put("_data", f.getAbsolutePath());
            ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Set only after both the write and the MediaStore insert complete; an IOException
            // leaves it null, which the callers report with a toast.
            filePath = f.getPath();

        } catch (IOException e) {
            e.printStackTrace();
            filePath = null;
        }
        // Restores the bottom bar and clear button; btnSticker stays hidden until onResume.
        progressDialog.dismiss();
        bLayout.setVisibility(View.VISIBLE);
        btnClear.setVisibility(View.VISIBLE);
    }
    /**
     * Takes the same snapshot as captureImage but keeps the bitmap in pictureBitmap and
     * Utilities.capturedImage instead of publishing a file: the written JPEG is deleted and a
     * media scan is broadcast for its path. btnSticker is not hidden here, so it is part of this
     * snapshot when visible.
     */
    protected void captureImage1() {
        ProgressDialog progressDialog = new ProgressDialog(TextActivity.this);
        progressDialog.show();
        bLayout.setVisibility(View.GONE);
        btnClear.setVisibility(View.GONE);
        mLayout.setDrawingCacheEnabled(true);
        mLayout.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(mLayout.getDrawingCache());
        mLayout.setDrawingCacheEnabled(false);

        Canvas c = new Canvas(b);
        String path = (Environment.getExternalStorageDirectory().getAbsolutePath()) + getString(R.string.folder_name);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        final File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.folder_name) + "/" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(f);
            c.drawBitmap(b, 0, 0, null);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        progressDialog.dismiss();
        pictureBitmap = b;
        Utilities.capturedImage = pictureBitmap;
        // The delete result is ignored; the scan request is sent for the path whether or not the
        // file still exists.
        if (f!=null){
            try {
                f.delete();
                Uri uri = Uri.fromFile(f );
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(scanFileIntent);

            } catch (Exception ex){
                Log.e("medai scanner: ", ""+ex);
            }

        }
        bLayout.setVisibility(View.VISIBLE);
        btnClear.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a fixed-size, non-cancellable text dialog; Apply renders the trimmed-nonempty text in
     * white 50 px Arial onto a bitmap filled with textBackground. The bitmap is text right bound
     * plus screen width wide and |top| + 70 tall, text drawn at x = screen width / 2, baseline
     * |top| + 35: with 1080 px width, right 300 and top -37 that is 1380 by 107, baseline at 72.
     */
    public void openStyleDialog() {
        final Dialog textdialog = new Dialog(this);
        textdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textdialog.setContentView(R.layout.input_dialog);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Dialog width is 90% of the screen, e.g. 1080 * 90 / 100 = 972 px.
        int width = screenWidth * 90 / 100;
        textdialog.setCanceledOnTouchOutside(false);
        textdialog.setCancelable(false);
        LinearLayout layout = (LinearLayout) textdialog
                .findViewById(R.id.dialog_layout);
        layout.getLayoutParams().width = width;
        final EditText txtMsg_styleDialog = (EditText) textdialog
                .findViewById(R.id.edittext);
        txtMsg_styleDialog.setTextSize(22);
        txtMsg_styleDialog.setTextColor(Color.BLACK);
        ImageButton cancel_styleDialog = (ImageButton) textdialog
                .findViewById(R.id.cancel_styleDialog);
        ImageButton apply_styleDialog = (ImageButton) textdialog
                .findViewById(R.id.ok_styleDialog);

        apply_styleDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input keeps the dialog open and shows a toast instead.
                if (txtMsg_styleDialog.getText().toString().trim().length() > 0) {

                    Rect bounds = new Rect();
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextSize(50);
                    textPaint.setColor(Color.WHITE);

                    textPaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
                    textPaint.getTextBounds(txtMsg_styleDialog.getText().toString(), 0,
                            txtMsg_styleDialog.getText().toString().length(), bounds);

                    int width = getResources().getDisplayMetrics().widthPixels;

                    Log.e("right - ", Math.abs(bounds.right) + "," + width);

                    Bitmap bitmap = Bitmap.createBitmap(Math.abs(bounds.right) + width,
                            Math.abs(bounds.top) + 70, Bitmap.Config.ARGB_4444);

					/*
                     * Specify the background colour here
					 */
                    bitmap.eraseColor(textBackground);
                    Canvas canvas = new Canvas(bitmap);

					/*
                     * Draw text here
					 */

                    canvas.drawText(txtMsg_styleDialog.getText().toString(),
                            width / 2, Math.abs(bounds.top) + 35, textPaint);

                    textdialog.dismiss();

                } else {
                    Toast.makeText(TextActivity.this, "Enter text", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        cancel_styleDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textdialog.dismiss();
            }
        });
        textdialog.show();

    }

    /**
     * Resolves the URI to a file path through MediaStore; if none is found it decodes the content
     * stream directly, and if that also yields nothing it falls back to the URI's own path.
     * Decoding from a path happens in onPostExecute, on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<Uri, Void, String> {

        String path = null;
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Uri... urls) {

            path = getRealPathFromURI(urls[0]);
            if (path == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                try {
                    InputStream is = getContentResolver().openInputStream(urls[0]);
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    if (bitmap == null) {
                        // For a file URI, getPath gives the file system path that onPostExecute
                        // then decodes.
                        path = urls[0].getPath();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The return value is unused; the outcome is carried in the path and bitmap fields.
            return null;
        }

        protected void onPostExecute(String result) {
            if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
            }

            if (bitmap != null) {
                // EXIF is read from path, so a stream-decoded bitmap (path null) is kept as is; if
                // the EXIF read fails, rotateBitmap returns null and that null becomes pickedImage
                // without reaching the view.
                bitmap = rotateBitmap(path, bitmap);
                pickedImage = bitmap;
                imgPicture.setImageBitmap(bitmap);
            }

            super.onPostExecute(result);
        }
    }

    // Rotates by 90 degrees when the EXIF orientation asks for it; returns null if the EXIF data can't be read
    private Bitmap rotateBitmap(String src, Bitmap bitmap) {
        if (src == null) {
            return bitmap;
        }
        Bitmap rotated;
        try {
            if (new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) == ExifInterface.ORIENTATION_ROTATE_90) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                rotated = bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            rotated = null;
        }
        return rotated;
    }

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String path = null;
        // managedQuery ties the cursor to the activity lifecycle, so it is not closed here. A null
        // cursor, a cursor without the column or one with no row returns null, which sends
        // DownloadImageTask down the stream path.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
        }
        return path;

    }

    /**
     * Shows a dialog at 90% of screen width previewing the current picture with a banner ad; No
     * dismisses it, Yes runs captureImage and opens SaveShareActivity with share set to false, or
     * shows a toast when no file was written.
     */
    private void showSaveAlert() {

        final Dialog showDialog = new Dialog(TextActivity.this);
        showDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showDialog.setContentView(R.layout.dialog_save_alert);

        showDialog.show();

        RelativeLayout dLayout = (RelativeLayout) showDialog.findViewById(R.id.layout_save_alert);
        dLayout.getLayoutParams().width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        dLayout.requestLayout();

        ImageView img = (ImageView) showDialog.findViewById(R.id.img_save_alert);
        img.setImageDrawable(imgPicture.getDrawable());
        // Ad loading errors are only logged so the dialog stays usable without the banner.
        try {
            AdView admob_banner_view_bottom = (AdView) showDialog.findViewById(R.id.main_adView_bottom);
            AdRequest banner_adRequest = new AdRequest.Builder()
                    .build();
            admob_banner_view_bottom.loadAd(banner_adRequest);
        } catch (Exception ex) {
            Log.e("Ad mob exception ::", ex.getMessage());
        }

        showDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog.dismiss();
            }
        });

        showDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImage();

                if (filePath != null) {
                    startActivity(new Intent(TextActivity.this, SaveShareActivity.class).putExtra("share", false).putExtra("path", filePath)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    Toast unsavedToast = Toast.makeText(getApplicationContext(), "Oops! Image could not be saved", Toast.LENGTH_SHORT);
                    unsavedToast.show();


                }
                // Frees mLayout's drawing cache after the capture, whether or not the save
                // succeeded.
                mLayout.destroyDrawingCache();
                showDialog.dismiss();
            }
        });
        showDialog.setCancelable(true);
        showDialog.show();
    }

    // Hide A Keyboard
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // Show A Keyboard
    private void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Distance between the finger's raw Y and the caption's topMargin at touch-down, so the
     * caption moves with the finger instead of jumping: finger at 900 with topMargin 840 gives 60,
     * and moving to 1000 sets topMargin 940.
     */
    private int _yDelta;


    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)
                        view.getLayoutParams();
                _yDelta = Y - lParams.topMargin;
                break;


            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();


                // The margin changes only while the finger's raw Y is strictly between 100 and
                // screenHeight - 150, e.g. 101 to 1769 on a 1920 px screen; outside that band the
                // caption stays where it was.
                if (Y > 100 && Y < screenHeight-150) {
                    layoutParams.topMargin = Y - _yDelta;
                }
                view.setLayoutParams(layoutParams);
                break;
        }
        mLayout.invalidate();

        // Returning false leaves the event unconsumed, so the caption's click listener still sees
        // taps and double taps.
        return false;
    }

    /**
     * The activity only receives touches no view consumed; they drive the pinch detector that
     * resizes the caption.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        return true;

    }


    /**
     * One sticker tab: a grid of the files in the asset folder named by mContent; tapping one adds
     * it as a sticker to the static drawView and hides the panel. newInstance sets mContent on a
     * field rather than arguments, so it is saved and restored under KEY_CONTENT to survive
     * fragment recreation.
     */
    public static class TestFragment extends Fragment {
        private static final String KEY_CONTENT = "TestFragment:Content";
        String folderName;
        GridAdapter mAdapter;
        private String mContent = "???";
        private GridView mGrid;
        private List<String> imgList = new ArrayList<String>();

        public static TestFragment newInstance(String content) {
            TestFragment fragment = new TestFragment();
            fragment.mContent = content;
            return fragment;
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if ((savedInstanceState != null)
                    && savedInstanceState.containsKey(KEY_CONTENT)) {
                mContent = savedInstanceState.getString(KEY_CONTENT);
            }
        }

        /**
         * Returns the entry names of the asset folder as a fixed-size list backed by the array
         * from AssetManager.list.
         */
        private List<String> getImage(Context context, String name) throws IOException {
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(name);
            List<String> images = Arrays.asList(files);
            return images;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater
                    .inflate(R.layout.layout_smiley_fragment, container, false);

            folderName = mContent;

            try {
                // An IOException keeps the empty list assigned at declaration, giving an empty
                // grid.
                imgList = getImage(getActivity(), folderName);
            } catch (IOException e) {
                e.printStackTrace();
            }


            GridView mGrid = (GridView) view.findViewById(R.id.smileyGrid);
            mAdapter = new GridAdapter(getActivity(), imgList, folderName);
            mGrid.setAdapter(mAdapter);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // The adapter item is joined to the folder name to form the asset path, so
                        // getItem must yield a file name from imgList.
                        Drawable d = Drawable.createFromStream(getActivity().getAssets().open(folderName + "/" + mAdapter.getItem(position)), null);
                        drawView.mIcons.add(d);
                        drawView.init(getActivity());
                        drawView.invalidate();
                        stickerLayout.startAnimation(topToDown);
                        stickerLayout.setVisibility(View.GONE);
                    } catch (IOException ez) {
                        ez.printStackTrace();
                    }
                }
            });

            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(KEY_CONTENT, mContent);
        }
    }


    /**
     * Each onScale multiplies the caption's current pixel size by the step's factor, so steps
     * compound: 40 px times 1.1 gives 44 px, and the next 1.1 step gives 48.4 px. No minimum or
     * maximum size is applied.
     */
    public class simpleOnScaleGestureListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float textSize = txtAddTag.getTextSize();
            float scaleFactor = detector.getScaleFactor();
            float productSize = scaleFactor * textSize;
            txtAddTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, productSize);
            return true;

        }
    }

    /**
     * Creates the interstitial and starts loading it; its listener shows it on load when
     * showRequested is set, and on close returns to HomeActivity.
     */
    private void loadInterstitial() {

        admob_interstitial = new InterstitialAd(this);
        admob_interstitial.setAdUnitId(getString(R.string.admob_interstial_ad_unit));
        interstial_adRequest = new AdRequest.Builder().build();
        admob_interstitial.loadAd(interstial_adRequest);

        admob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("Ad mob", "Ad loading...");
                if ((admob_interstitial != null) && (showRequested == true)) {

                    admob_interstitial.show();
                }
            }

            @Override
            public void onAdClosed() {
                showRequested = false;
                // Closing the ad always leads to HomeActivity with CLEAR_TOP.
                startActivity(new Intent(TextActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                super.onAdClosed();


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.e("Ad mob", "Ad Failed to Load...");
            }


        });
    }

    /**
     * Treats a click that comes less than 400 ms after the previous one as a double click.
     * lastClickTime updates on every click, so taps at 0, 300 and 600 ms give one single click and
     * then two double clicks.
     */
    public abstract class DoubleClickListener implements View.OnClickListener {

        private static final long DOUBLE_CLICK_TIME_DELTA = 400;

        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                onDoubleClick(v);
            } else {
                onSingleClick(v);
            }
            lastClickTime = clickTime;
        }

        public abstract void onSingleClick(View v);

        public abstract void onDoubleClick(View v);
    }

    /**
     * A single press can both commit an open caption edit and then close the sticker panel or
     * leave; super is not called, so leaving happens only through showInterstitial.
     */
    @Override
    public void onBackPressed() {
        if(edtAddTag.getVisibility()==View.VISIBLE)
        {
            hideKeyboard(edtAddTag);
            String txtTag = edtAddTag.getText().toString();
            txtAddTag.setText(txtTag);
            txtAddTag.setVisibility(View.VISIBLE);
            edtAddTag.setVisibility(View.GONE);
        }
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.startAnimation(topToDown);
            stickerLayout.setVisibility(View.GONE);
        } else {
            showInterstitial();
        }
    }

    /**
     * Shows the ad when it has loaded, whose close then opens HomeActivity; otherwise opens
     * HomeActivity directly with CLEAR_TOP.
     */
    private void showInterstitial() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();

            } else {
                startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }


}
