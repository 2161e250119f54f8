/*
 * Runs the photo-drawing screen. onCreate starts loading an interstitial ad, wires the toolbar in
 * init, and hands the image in Utilities.capturedImage to a DrawingView. onClick shows at most one
 * of three panels (colors, brush sizes, eraser sizes) and highlights the matching toolbar button;
 * the size buttons inside a panel get their listeners when that panel opens. Save and share both
 * call saveImage, which writes the view's drawing cache as a JPEG, registers it with MediaStore
 * and leaves the result in filePath for the caller to check before opening SaveShareActivity. Back
 * press goes through showInterstitial, and closing an ad returns to HomeActivity.
 */
package snap.snapster.photo.editor;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import snap.snapster.photo.editor.classes.DrawingView;
import snap.snapster.photo.editor.classes.Utilities;

public class DrawActivity extends AppCompatActivity implements
		OnClickListener {

	static Bitmap pictureBitmap;

	/**
	 * Canvas view that holds the picture, strokes, size, color and erase mode; every tool button
	 * writes into it.
	 */
	private DrawingView drawView;
	/**
	 * Color swatch currently shown as pressed; paintClicked swaps its image with the newly chosen
	 * swatch.
	 */
	private ImageButton currPaint;
	/**
	 * Stroke widths for the five brush buttons, read from integer resources in init.
	 */
	private float smallBrush, mediumBrush, largeBrush, largex, smallx;
	private ImageButton drawBtn, eraseBtn, saveBtn, shareBtn, colorBtn,clearBtn;
	private View paintLayout;
	/**
	 * Path of the last JPEG written by saveImage, or null after a failed write; callers read it
	 * right after calling saveImage.
	 */
	private String filePath;
	private LinearLayout mColorView, brushLayout, eraserLayout;
	private Animation animScale;

	/**
	 * Widths for the five eraser buttons, also read from integer resources in init.
	 */
	private float smallErase, mediumErase, largeErase, largexErase, smallxErase;
	private ImageButton brush1, brush2, brush3, brush4, brush5, erase1, erase2,
			erase3, erase4, erase5;
	/**
	 * Package-private preferences holding the ad counters "ad_brush", "ad_erase" and "ad_paint".
	 */
	private SharedPreferences mPrefs;
	private InterstitialAd admob_interstitial;
	private AdRequest interstial_adRequest;

	/**
	 * Set when an ad should be shown but was not loaded yet; onAdLoaded shows it as soon as it
	 * arrives and onAdClosed clears it.
	 */
	private boolean showRequested = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw);

		mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Starting the ad load here gives it the whole editing session to finish before back press
		// asks for it.
		loadInterstitial();

		// init must run before setPicture because it is what assigns drawView.
		init();

		// The image to edit comes from the shared static Utilities.capturedImage, not from the
		// launching Intent.
		Bitmap picture = Utilities.capturedImage;

		drawView.setPicture(picture);

	}

	private void init() {
		drawView = (DrawingView) findViewById(R.id.drawing);

		smallBrush = getResources().getInteger(R.integer.small_size);
		mediumBrush = getResources().getInteger(R.integer.medium_size);
		largeBrush = getResources().getInteger(R.integer.large_size);
		largex = getResources().getInteger(R.integer.largex_size);
		smallx = getResources().getInteger(R.integer.smallx_size);

		smallErase = getResources().getInteger(R.integer.esmall_size);
		mediumErase = getResources().getInteger(R.integer.emedium_size);
		largeErase = getResources().getInteger(R.integer.elarge_size);
		largexErase = getResources().getInteger(R.integer.elargex_size);
		smallxErase = getResources().getInteger(R.integer.esmallx_size);

		// paint_colors wraps the swatch row paint_colors1; its first child is the default color
		// and starts marked as pressed.
		paintLayout = findViewById(R.id.paint_colors);
		mColorView = (LinearLayout) paintLayout.findViewById(R.id.paint_colors1);
		currPaint = (ImageButton) mColorView.getChildAt(0);
		currPaint.setImageResource(R.drawable.paint_pressed);

		// set initial size
		drawView.setBrushSize(smallBrush);

		drawBtn = (ImageButton) findViewById(R.id.draw_btn);
		drawBtn.setOnClickListener(this);

		eraseBtn = (ImageButton) findViewById(R.id.erase_btn);
		eraseBtn.setOnClickListener(this);

		saveBtn = (ImageButton) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);

		shareBtn = (ImageButton) findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(this);

		colorBtn = (ImageButton) findViewById(R.id.color_btn);
		colorBtn.setOnClickListener(this);

		clearBtn = (ImageButton) findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(this);

		brushLayout = (LinearLayout) findViewById(R.id.brushLayout);
		eraserLayout = (LinearLayout) findViewById(R.id.eraserLayout);

		brush1 = (ImageButton) brushLayout.findViewById(R.id.brush1);
		brush2 = (ImageButton) brushLayout.findViewById(R.id.brush2);
		brush3 = (ImageButton) brushLayout.findViewById(R.id.brush3);
		brush4 = (ImageButton) brushLayout.findViewById(R.id.brush4);
		brush5 = (ImageButton) brushLayout.findViewById(R.id.brush5);

		erase1 = (ImageButton) eraserLayout.findViewById(R.id.erase1);
		erase2 = (ImageButton) eraserLayout.findViewById(R.id.erase2);
		erase3 = (ImageButton) eraserLayout.findViewById(R.id.erase3);
		erase4 = (ImageButton) eraserLayout.findViewById(R.id.erase4);
		erase5 = (ImageButton) eraserLayout.findViewById(R.id.erase5);

		// All three panels start hidden; onClick opens at most one at a time.
		paintLayout.setVisibility(View.GONE);
		brushLayout.setVisibility(View.GONE);
		eraserLayout.setVisibility(View.GONE);

		// Scale animation played on each toolbar press.
		animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);

	}


	/**
	 * Returns a new bitmap rotated by angle degrees; with a matrix, createBitmap sizes the result
	 * to the rotated bounds, so a 100x50 source turned by 90 gives 50x100, and the true flag
	 * filters the pixels.
	 */
	public Bitmap rotateImage(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Handles a tap on a color swatch whose tag holds the color string; tapping the swatch already
	 * selected does nothing.
	 */
	public void paintClicked(View view) {
		// use chosen color

		if (view != currPaint) {
			drawView.setErase(false);
			ImageButton imgView = (ImageButton) view;
			// The tag text goes to setColor unchanged, so each swatch's tag must be in the form
			// DrawingView accepts.
			String color = view.getTag().toString();

			drawView.setColor(color);
			imgView.setImageResource(R.drawable.paint_pressed);
			currPaint.setImageResource(R.drawable.paint);
			currPaint = (ImageButton) view;
			// Eraser buttons change only the current size, not the last brush size, so restoring
			// it here returns strokes to the width picked in the brush panel.
			drawView.setBrushSize(drawView.getLastBrushSize());
			paintLayout.setVisibility(View.GONE);
			colorBtn.setBackgroundResource(android.R.color.transparent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.draw_btn) {
			view.startAnimation(animScale);
			// Each draw-button press adds one to "ad_brush" and commits it synchronously; this is
			// the key showInterstitial reads for the "brush" case.
			int count = mPrefs.getInt("ad_brush", 0); // 0 is the default value
			count++;
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putInt("ad_brush", count).commit();

			// draw button clicked
			paintLayout.setVisibility(View.GONE);
			eraserLayout.setVisibility(View.GONE);
			brushLayout.setVisibility(View.VISIBLE);

			drawBtn.setBackgroundResource(R.color.color_btn_pressed);
			eraseBtn.setBackgroundResource(android.R.color.transparent);
			colorBtn.setBackgroundResource(android.R.color.transparent);

			// The size listeners are reattached on every opening; setOnClickListener replaces the
			// previous one, so they do not stack. Buttons map out of name order: brush1 large,
			// brush2 largex, brush3 medium, brush4 small, brush5 smallx. Each sets both current
			// and last size, so paintClicked can restore it later.
			brush1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					drawView.setBrushSize(largeBrush);
					drawView.setLastBrushSize(largeBrush);
					drawView.setErase(false);
					brushLayout.setVisibility(View.GONE);
				}
			});

			brush2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					drawView.setBrushSize(largex);
					drawView.setLastBrushSize(largex);
					drawView.setErase(false);
					brushLayout.setVisibility(View.GONE);
				}
			});

			brush3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawView.setBrushSize(mediumBrush);
					drawView.setLastBrushSize(mediumBrush);
					drawView.setErase(false);
					brushLayout.setVisibility(View.GONE);
				}
			});

			brush4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawView.setBrushSize(smallBrush);
					drawView.setLastBrushSize(smallBrush);
					drawView.setErase(false);
					brushLayout.setVisibility(View.GONE);
				}
			});

			brush5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawView.setBrushSize(smallx);
					drawView.setLastBrushSize(smallx);
					drawView.setErase(false);
					brushLayout.setVisibility(View.GONE);
				}
			});

		}

		else if (view.getId() == R.id.erase_btn) {
			view.startAnimation(animScale);

			paintLayout.setVisibility(View.GONE);
			brushLayout.setVisibility(View.GONE);
			eraserLayout.setVisibility(View.VISIBLE);
			eraseBtn.setBackgroundResource(R.color.color_btn_pressed);
			drawBtn.setBackgroundResource(android.R.color.transparent);
			colorBtn.setBackgroundResource(android.R.color.transparent);

			// Eraser buttons map as erase1 largex, erase2 large, erase3 medium, erase4 small,
			// erase5 smallx; they set only the current size and log the chosen width.
			erase1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					drawView.setErase(true);
					drawView.setBrushSize(largexErase);
					Log.e("erase 1", "largex" + largexErase);
					eraserLayout.setVisibility(View.GONE);
				}
			});

			erase2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawView.setErase(true);
					drawView.setBrushSize(largeErase);
					Log.e("erase 2", "large" + largeErase);

					eraserLayout.setVisibility(View.GONE);
				}
			});

			erase3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawView.setErase(true);
					drawView.setBrushSize(mediumErase);
					Log.e("erase 3", "medium" + mediumErase);
					eraserLayout.setVisibility(View.GONE);
				}
			});

			erase4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawView.setErase(true);
					drawView.setBrushSize(smallErase);
					Log.e("erase 4", "small" + smallErase);
					eraserLayout.setVisibility(View.GONE);
				}
			});

			erase5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					drawView.setErase(true);
					drawView.setBrushSize(smallxErase);
					Log.e("erase 5", "smallx" + smallxErase);
					eraserLayout.setVisibility(View.GONE);
				}
			});

		}

		else if (view.getId() == R.id.save_btn) {
			// All panels and highlights are reset before the confirmation dialog opens, so nothing
			// stays open behind it.
			view.startAnimation(animScale);
			paintLayout.setVisibility(View.GONE);
			brushLayout.setVisibility(View.GONE);
			eraserLayout.setVisibility(View.GONE);
			colorBtn.setBackgroundResource(android.R.color.transparent);
			eraseBtn.setBackgroundResource(android.R.color.transparent);
			drawBtn.setBackgroundResource(android.R.color.transparent);
			showSaveAlert();

		}

		else if (view.getId() == R.id.share_btn) {
			view.startAnimation(animScale);
			paintLayout.setVisibility(View.GONE);
			brushLayout.setVisibility(View.GONE);
			eraserLayout.setVisibility(View.GONE);
			colorBtn.setBackgroundResource(android.R.color.transparent);
			eraseBtn.setBackgroundResource(android.R.color.transparent);
			drawBtn.setBackgroundResource(android.R.color.transparent);
			// saveImage runs synchronously on the UI thread, so filePath already holds this
			// attempt's result when the check below runs; share mode passes "share" true.
			saveImage();

			if (filePath != null) {
				startActivity(new Intent(this, SaveShareActivity.class)
						.putExtra("share", true).putExtra("path", filePath)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				Toast.makeText(getApplicationContext(), "Oops! Image could not be saved",
						Toast.LENGTH_SHORT).show();
			}

		}

		else if (view.getId() == R.id.color_btn) {

			view.startAnimation(animScale);
			brushLayout.setVisibility(View.GONE);
			eraserLayout.setVisibility(View.GONE);
			paintLayout.setVisibility(View.VISIBLE);
			colorBtn.setBackgroundResource(R.color.color_btn_pressed);
			eraseBtn.setBackgroundResource(android.R.color.transparent);
			drawBtn.setBackgroundResource(android.R.color.transparent);
		}

		else if (view.getId() == R.id.clear_btn) {
			view.startAnimation(animScale);
			// Clearing affects only the drawing; panels and highlights stay as they are.
			drawView.clearScreen();
		}

	}

	@Override
	public void onBackPressed() {

		// Instead of simply finishing, back press takes the non-counter branch of
		// showInterstitial, which either shows the ad (closing it opens HomeActivity) or opens
		// HomeActivity directly.
		showInterstitial("exit");

	}

	/**
	 * Asks for confirmation in a dialog that previews Utilities.capturedImage and holds a banner
	 * ad; Yes saves and opens SaveShareActivity with "share" false.
	 */
	private void showSaveAlert() {
		final Dialog showDialog = new Dialog(this);
		showDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showDialog.setContentView(R.layout.dialog_save_alert);
		showDialog.show();

		RelativeLayout dLayout = (RelativeLayout) showDialog.findViewById(R.id.layout_save_alert);
		// The dialog body takes 90% of the screen width, e.g. 720 px gives 648 px.
		dLayout.getLayoutParams().width = (int) (getResources()
				.getDisplayMetrics().widthPixels * 0.90);
		dLayout.requestLayout();
		ImageView img = (ImageView) showDialog.findViewById(R.id.img_save_alert);
		img.setImageBitmap(Utilities.capturedImage);
		AdView admob_banner_view_bottom = null;
		// The banner lookup and load are inside a try, so any exception there is only logged and
		// the dialog still works.
		try {
			admob_banner_view_bottom = (AdView) showDialog
					.findViewById(R.id.main_adView_bottom);
			AdRequest banner_adRequest = new AdRequest.Builder().build();

			admob_banner_view_bottom.loadAd(banner_adRequest);
		} catch (Exception e) {
			Log.e("Ad mob exception ::", e.getMessage());
		}

		showDialog.findViewById(R.id.btnNo).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog.dismiss();
					}
				});

		showDialog.findViewById(R.id.btnYes).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The drawing cache is destroyed and the dialog dismissed whether or not
						// the save succeeded.
						saveImage();
						if (filePath != null) {
							startActivity(new Intent(DrawActivity.this,
									SaveShareActivity.class).putExtra("share",
									false).putExtra("path", filePath)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						} else {
							Toast unsavedToast = Toast
									.makeText(getApplicationContext(),
											"Oops! Image could not be saved",
											Toast.LENGTH_SHORT);
							unsavedToast.show();
						}

						drawView.destroyDrawingCache();
						showDialog.dismiss();

					}

				});
		// Back press or an outside tap can also dismiss the dialog.
		showDialog.setCancelable(true);
		showDialog.show();

	}

	/**
	 * Renders the current view through its drawing cache and writes it under the app folder on
	 * external storage, setting filePath to the written path on success and null on IOException.
	 */
	protected void saveImage() {

		drawView.setDrawingCacheEnabled(true);
		// The copy keeps the pixels apart from the cache, which is switched off on the next line.
		Bitmap bmp = Bitmap.createBitmap(drawView.getDrawingCache());
		drawView.setDrawingCacheEnabled(false);
		Canvas c = new Canvas(bmp);
		// The folder resource is appended straight onto the storage root with no separator added.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ getString(R.string.folder_name);
		File dir = new File(path);
		if(!dir.exists()){
			// mkdir creates only the last level and its result is not checked; a folder that could
			// not be made shows up as an IOException from the stream below.
			dir.mkdir();
		}
		// The file is named by the current time in milliseconds plus ".jpg".
		File f =  new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ getString(R.string.folder_name)+"/"+ System.currentTimeMillis()+".jpg");
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);

			c.drawBitmap(bmp, 0, 0, null);
			// Quality 100 is the highest JPEG setting; JPEG stores no alpha channel.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

			// The MediaStore row lets gallery apps list the file: the bucket id is the hash of the
			// lower-cased full path, the bucket name is the lower-cased file name, and "_data"
			// holds the absolute path.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
			values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
			values.put(MediaStore.Images.Media.DATE_TAKEN,
					System.currentTimeMillis());
			values.put(MediaStore.Images.ImageColumns.BUCKET_ID, f.toString()
					.toLowerCase(Locale.US).hashCode());
			values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, f
					.getName().toLowerCase(Locale.US));
			values.put("_data", f.getAbsolutePath());
			ContentResolver cr = getContentResolver();
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// filePath is set only after the write and the MediaStore insert have both finished.
			filePath = f.getPath();

		} catch (IOException e) {
			e.printStackTrace();
			// Clearing filePath is what makes callers show the "could not be saved" toast.
			filePath = null;
		}

	}

	/**
	 * Collects text in a dialog that can be closed only by its own buttons, renders it into a
	 * bitmap and adds that bitmap to drawView.mIcons.
	 */
	public void openStyleDialog() {

		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.input_dialog);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		// The dialog gets 90% of the screen width, e.g. 1080 px gives 972 px.
		int width = (screenWidth * 90) / 100;

		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);

		LinearLayout layout = (LinearLayout) d
				.findViewById(R.id.dialog_layout);
		layout.getLayoutParams().width = width;

		final EditText txtMsg_styleDialog = (EditText) d
				.findViewById(R.id.edittext);

		txtMsg_styleDialog.setTextSize(22);
		txtMsg_styleDialog.setTextColor(Color.BLACK);

		final ImageButton cancel_styleDialog = (ImageButton) d
				.findViewById(R.id.cancel_styleDialog);
		final ImageButton apply_styleDialog = (ImageButton) d
				.findViewById(R.id.ok_styleDialog);

		apply_styleDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Input that is empty or only whitespace gets a toast and keeps the dialog open.
				if (txtMsg_styleDialog.getText().toString().trim().length() > 0) {
					Rect bounds = new Rect();
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setTextSize(50);
					paint.setColor(Color.WHITE);
					paint.setTypeface(Typeface.create("Arial",
							Typeface.NORMAL));
					// bounds.top is negative above the baseline, so Math.abs(bounds.top) is the
					// text's height above it. With right 200 and top -36, the bitmap is 1000 x 116
					// and the baseline sits at 76, leaving 400 px of margin on each side and 40
					// above. RGB_565 has no alpha, so the bitmap is opaque.
					paint.getTextBounds(txtMsg_styleDialog.getText().toString(),
							0, txtMsg_styleDialog.getText().toString()
									.length(), bounds);
					Bitmap bm = Bitmap.createBitmap(Math.abs(bounds.right) + 800,
							Math.abs(bounds.top) + 80, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(bm);
					canvas.drawText(txtMsg_styleDialog.getText().toString(),
							400, Math.abs(bounds.top) + 40, paint);
					// After the new icon is appended, drawView.init and invalidate are called so
					// the view takes up the list and redraws.
					drawView.mIcons.add(new BitmapDrawable(bm));
					drawView.init(DrawActivity.this);
					drawView.invalidate();
					d.dismiss();
				} else {
					Toast.makeText(DrawActivity.this, "Enter text",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		cancel_styleDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();

			}
		});

		d.show();

	}

	/**
	 * Creates a fresh interstitial and starts loading it; onAdClosed calls this again, because an
	 * interstitial object can be shown only once.
	 */
	private void loadInterstitial() {

		admob_interstitial = new InterstitialAd(this);

		admob_interstitial
				.setAdUnitId(getString(R.string.admob_interstial_ad_unit));

		interstial_adRequest = new AdRequest.Builder().build();

		admob_interstitial.loadAd(interstial_adRequest);

		admob_interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.e("Ad mob", "Ad loading...");

				// A loaded ad is shown only if a show was requested while it was still loading.
				if (admob_interstitial != null && showRequested)
					admob_interstitial.show();
			}

			@Override
			public void onAdClosed() {
				showRequested = false;
				// Closing any interstitial returns to HomeActivity, whichever case triggered it.
				startActivity(new Intent(DrawActivity.this, HomeActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				loadInterstitial();

				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed load is only logged; showRequested keeps its value.
				Log.e("Ad mob", "Ad Failed to Load...");

			}
		});

	}

	/**
	 * For "brush", "erase" and "paint" an ad is due when that counter is a multiple of 10,
	 * including 0, and the counter is then reset; e.g. ad_brush 20 resets to 0 and shows or
	 * requests the ad. Any other type always shows the ad or goes home.
	 */
	private void showInterstitial(String type) {
		if (admob_interstitial != null) {

			if (type.equals("brush")) {

				int count = mPrefs.getInt("ad_brush", 0);
				if (count % 10 == 0) {
					SharedPreferences.Editor edit = mPrefs.edit();
					edit.putInt("ad_brush", 0);
					edit.commit();

					if (admob_interstitial.isLoaded()) {
						admob_interstitial.show();
					} else {
						showRequested = true;
					}
				}

			} else if (type.equals("erase")) {
				int count = mPrefs.getInt("ad_erase", 0); // 0 is the default
															// value

				if (count % 10 == 0) {
					SharedPreferences.Editor edit = mPrefs.edit();
					edit.putInt("ad_erase", 0);
					edit.commit();

					if (admob_interstitial.isLoaded()) {
						admob_interstitial.show();
					} else {
						showRequested = true;
					}
				}
			}

			else if (type.equals("paint")) {
				int count = mPrefs.getInt("ad_paint", 0); // 0 is the default
															// value

				if (count % 10 == 0) {
					SharedPreferences.Editor edit = mPrefs.edit();
					edit.putInt("ad_paint", 0);
					edit.commit();

					if (admob_interstitial.isLoaded()) {
						admob_interstitial.show();
					} else {
						showRequested = true;
					}
				}
			}

			else {
				if (admob_interstitial.isLoaded()) {
					admob_interstitial.show();
				} else {

					// With no ad ready, HomeActivity opens at once and showRequested is still set,
					// so an ad that finishes loading later is shown, and closing it starts
					// HomeActivity again.
					startActivity(new Intent(DrawActivity.this,
							HomeActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));

					showRequested = true;

				}

			}
		}
	}

}
