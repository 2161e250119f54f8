/*
 * Home screen that shows a live camera preview and offers three actions: capture a still, pick an
 * image from the gallery, or switch between camera 0 and camera 1. A capture goes through the
 * camera's JPEG callback into generatePicture, which rotates the decoded bitmap, stretches it to
 * the screen size, stores it in Utilities.capturedImage and opens TextActivity. A gallery pick
 * returns through onActivityResult, which opens TextActivity with the chosen URI instead. The
 * preview is built in onResume and torn down in onPause, so each resume starts again on camera 0,
 * and an interstitial ad requested at creation finishes the activity once it is closed.
 */
package snap.snapster.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import snap.snapster.photo.editor.classes.CameraPreview;
import snap.snapster.photo.editor.classes.ResizableCameraPreview;
import snap.snapster.photo.editor.classes.Utilities;

public class HomeActivity extends Activity implements View.OnClickListener {

	private static Bitmap localBitmap;
	/**
	 * Camera index handed to the preview; the toggle in onClick flips it between 0 and 1, and
	 * onResume resets it to 0.
	 */
	public int mCameraId = 0;
	private FrameLayout mLayout;
	private CameraPreview mPreview;
	private ImageButton btnCapture, btnGallery, btnCamera;
	private static int currentIndex = 0;
	/**
	 * Static, true while camera 1 is selected; generatePicture reads it to choose the rotation
	 * direction, and onResume clears it along with mCameraId.
	 */
	static Boolean frontcamclick = false;
	static Boolean GalleryClick = false;

	/**
	 * Static so other screens can reuse the loader and the display options set up in init.
	 */
	public static ImageLoader imgLoader;
	public static DisplayImageOptions options;

	private Animation animScale;

	private String path;
	private int scaleWidth, scaleHeight, sharewidth, shareheight;

	private static final int PICK_FROM_FILE = 3;

	private AdRequest interstial_adRequest;

	private InterstitialAd admob_interstitial;

	/**
	 * Set by onBackPressed; the ad listener shows the interstitial on load only when this is true.
	 */
	protected boolean showRequested = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Resets to camera 0 before rebuilding, because onPause discarded the previous preview
		// whichever camera it used.
		frontcamclick = false;
		mCameraId = 0;
		createCameraPreview();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_home);
		loadInterstitial();

		// init must run before the listeners are attached, because it is what looks up the three
		// buttons.
		init();
		btnCamera.setOnClickListener(this);
		btnCapture.setOnClickListener(this);
		btnGallery.setOnClickListener(this);
		Log.e(" ---- DEvice ----", "" + getDeviceName());

	}

	private void init() {

		// Create global configuration and initialize ImageLoader with this
		// configuration
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(ImageLoaderConfiguration.createDefault(HomeActivity.this));
		// Caches in memory and on disc, honours EXIF orientation, and decodes to RGB_565, which
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).
				bitmapConfig(Bitmap.Config.RGB_565).build();

		mLayout = (FrameLayout) findViewById(R.id.layout);

		btnCamera = (ImageButton) findViewById(R.id.btnCamera);
		btnCapture = (ImageButton) findViewById(R.id.btnCapture);
		btnGallery = (ImageButton) findViewById(R.id.btnGallery);
		// Makes the capture button square by copying its height into its width; requestLayout
		// applies the change.
		btnCapture.getLayoutParams().width = btnCapture.getLayoutParams().height;
		btnCapture.requestLayout();
		animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and detaches the preview and clears the reference, so onResume always builds a
		// fresh one.
		mPreview.stop();
		mLayout.removeView(mPreview);
		mPreview = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Example: manufacturer "maker" with model "M1" gives "Maker M1"; when the model already
		// begins with the manufacturer text, only the capitalized model is returned.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private String capitalize(String s) {
		// Null or empty input yields an empty string; otherwise only the first character is
		// uppercased, so "maker" becomes "Maker", and a string that already starts uppercase is
		// returned as is.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	private void createCameraPreview() {

		mPreview = new ResizableCameraPreview(this, mCameraId, CameraPreview.LayoutMode.FitToParent, false);

		FrameLayout.LayoutParams previewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		previewLayoutParams.rightMargin = -50;
		// Inserted at index 0 so it is drawn beneath the buttons in the frame; the negative right
		// margin lets it reach 50 pixels past the right edge.
		mLayout.addView(mPreview, 0, previewLayoutParams);

	}

	/**
	 * The empty shutter and raw callbacks are passed to takePicture alongside the JPEG one; only
	 * the JPEG callback does any work.
	 */
	private Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {

		public void onShutter() {

		}
	};

	/** Handles data for raw picture */
	private Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	/** Handles data for jpeg picture */
	private Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			generatePicture(data, camera);
			// Re-enables capture only after generatePicture has run, pairing with the false set in
			// onClick so a second shot cannot start while one is pending.
			mPreview.setSafeToTakePicture(true);
		}
	};

	/**
	 * A null buffer skips decoding, yet TextActivity is still started, so it receives whatever
	 * Utilities.capturedImage already held.
	 */
	protected void generatePicture(byte[] data, Camera camera) {
		if (data != null) {
			Bitmap bitmapPicture = BitmapFactory.decodeByteArray(data, 0, data.length);

			// Back camera images turn 90 degrees; front camera images turn -90, except on three
			// device names matched against getDeviceName, which turn 90 like the back camera.
			if (frontcamclick) {
				if (getDeviceName().equalsIgnoreCase("XT1103") || getDeviceName().equalsIgnoreCase("XT1100") || getDeviceName().equalsIgnoreCase("Motorola Nexus 6")) {
					Utilities.capturedImage = rotateImage(bitmapPicture, 90);
				} else {
					Utilities.capturedImage = rotateImage(bitmapPicture, -90);
				}
			} else {
				Utilities.capturedImage = rotateImage(bitmapPicture, 90);
			}
		}

		startActivity(new Intent(this, TextActivity.class));
	}

	/**
	 * Returns the rotated, screen-sized copy and recycles the input; if memory runs out at either
	 * step, the input is returned unrecycled and unrotated.
	 */
	private Bitmap rotateImage(Bitmap bitmap, float degrees) {
		Bitmap tempScaledBitmap = null;
		try {

			Matrix mat = new Matrix();

			mat.setRotate(degrees);

			try {
				tempScaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				// Stretches to the display's width and height without keeping the aspect ratio,
				// e.g. a 3000x4000 result on a 1080x1920 screen becomes 1080x1920.
				tempScaledBitmap = Bitmap.createScaledBitmap(tempScaledBitmap, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, false);
				bitmap.recycle();
				bitmap = tempScaledBitmap;

			} catch (OutOfMemoryError oe) {
				oe.printStackTrace();
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Fits the picture into a 500-pixel bound on its longer side: 1000x500 has ratio 2 and gives
	 * 500x250; 600x900 has ratio about 0.67 and gives 333x500; a square takes the else branch and
	 * gives 500x500.
	 */
	public void getShareAspectRatio(int pic_width, int pic_height) {

		float aspectRatio = (float) pic_width / pic_height;

		if (aspectRatio > 1) {
			scaleWidth = 500;
			scaleHeight = (int) (scaleWidth / aspectRatio);
		} else {
			scaleHeight = 500;
			scaleWidth = (int) (scaleHeight * aspectRatio);
		}

		sharewidth = scaleWidth;
		shareheight = scaleHeight;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Only a successful gallery pick is handled; a cancelled pick leaves the user on this
		// screen.
		if (requestCode == PICK_FROM_FILE && resultCode == RESULT_OK) {

			Log.i("builder current : ", "" + currentIndex);

			Uri picUri = imageReturnedIntent.getData();

			Intent act2Intent = new Intent(this, TextActivity.class);

			act2Intent.setType("/*image");

			act2Intent.setData(picUri);

			// The picked URI travels both as the intent data and as the EditMode extra;
			// builderIndex carries currentIndex, which nothing in this class reassigns, so it is
			// 0.
			act2Intent.putExtra("EditMode", picUri);
			act2Intent.putExtra("builderIndex", currentIndex);

			startActivity(act2Intent);

		}

	}

	/**
	 * Looks up the file path column for a media URI and returns the first row's value, or null
	 * when the query returns no cursor.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == btnCapture.getId()) {
			if (mPreview != null) {
				// Both the preview's flag and the shared static camera must be ready; the flag is
				// cleared right after, so repeated taps are ignored until the JPEG callback sets
				// it again.
				if (mPreview.isSafeToTakePicture() && ResizableCameraPreview.mCamera != null) {
					ResizableCameraPreview.mCamera.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
					mPreview.setSafeToTakePicture(false);
				}
			}

		} else if (v.getId() == btnGallery.getId()) {

			v.startAnimation(animScale);
			// Static flag set on every gallery tap; nothing in this class reads it.
			GalleryClick = true;
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The result comes back to onActivityResult under PICK_FROM_FILE.
			startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Image"), PICK_FROM_FILE);

		} else if (v.getId() == btnCamera.getId()) {
			v.startAnimation(animScale);
			// The old preview is stopped and removed before a new one is built for the other
			// camera.
			if (mPreview != null) {
				mPreview.stop();
				mLayout.removeView(mPreview);

			}
			// Toggle: camera 0 goes to 1 and marks the front camera; camera 1 goes back to 0.
			if (frontcamclick) {
				mCameraId = 0;
				frontcamclick = false;
			} else {
				mCameraId = 1;
				frontcamclick = true;
			}

			createCameraPreview();
		}

	}

	@SuppressWarnings("deprecation")
	protected void loadInterstitial() {
		// Step 1: Create an InterstitialAd
		admob_interstitial = new InterstitialAd(this);

		// Step 2: Define the Ad Unit ID
		admob_interstitial.setAdUnitId(getString(R.string.admob_interstial_ad_unit));

		interstial_adRequest = new AdRequest.Builder().build();
		admob_interstitial.loadAd(interstial_adRequest);

		admob_interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.e("Ad mob", "Ad loading...");
				// The ad is shown only if back was already pressed when loading finished.
				if (showRequested) {
					showInterstitial();
				}
			}

			@Override
			public void onAdClosed() {

				// Closing the ad ends the activity.
				finish();
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int error) {
				Log.e("Ad mob", "Ad Failed to Load...");
			}
		});

	}

	private void showInterstitial() {
		// With no loaded ad, the activity simply finishes.
		if (admob_interstitial.isLoaded()) {
			admob_interstitial.show();
		} else {

			finish();
		}
	}

	public void onBackPressed() {
		// Marks that the ad should be shown when it loads, then finishes at once without calling
		// showInterstitial.
		showRequested = true;
		finish();

	}

}
