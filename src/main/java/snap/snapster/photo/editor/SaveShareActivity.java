/*
 * Shows a finished image, read as a file path from the "path" intent extra, over a background
 * taken from TextActivity.pickedImage, in one of two modes chosen by the "share" extra. In share
 * mode the save button is hidden and three rows of share buttons appear; each share button sends
 * the file as an ACTION_SEND stream, pinned to one app's package when that package is installed.
 * In save mode only the save button shows, and pressing back before tapping it raises a confirm
 * dialog that can delete the file and exit. Save and back request an interstitial ad, which
 * finishes the activity once closed, or at once when no ad is loaded.
 */
package snap.snapster.photo.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class SaveShareActivity extends Activity implements View.OnClickListener {

	private ImageView imgPreview;

	private ImageButton btnSave, btnWhatsapp, btnFB, btnInsta, btnSnappic, btnMore;
	private Animation animScale;
	private String path;

	/**
	 * Read from the "share" extra, defaulting to false; it is fixed for the activity's lifetime
	 * and decides both the visible buttons and what back does.
	 */
	private boolean isShare;
	/**
	 * Set only by the save button; while it is false in save mode, back opens the confirm dialog
	 * instead of leaving.
	 */
	private boolean isSaved;

	private InterstitialAd admob_interstitial;
	private AdRequest interstial_adRequest;

	private AdView admob_banner_view_bottom;

	private AdRequest banner_adRequest;

	/**
	 * Lets onAdLoaded show the interstitial when a save or back request came before the ad
	 * finished loading.
	 */
	private boolean showRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_save_share);
		// Banner and interstitial requests start before init reads the views and extras.
		loadAd();

		loadInterstitial();
		init();
		setListeners();

	}

	private void init() {
		imgPreview = (ImageView) findViewById(R.id.imgPreview);
		btnSave = (ImageButton) findViewById(R.id.saveBtn);
		btnWhatsapp = (ImageButton) findViewById(R.id.whatsappBtn);
		btnFB = (ImageButton) findViewById(R.id.fbBtn);
		btnInsta = (ImageButton) findViewById(R.id.instaBtn);
		btnSnappic = (ImageButton) findViewById(R.id.snapchatBtn);

		btnMore = (ImageButton) findViewById(R.id.moreBtn);

		RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.layoutsaveshare);
		// The background comes from a static bitmap on TextActivity, so that screen must have set
		// it before this one starts.
		mLayout.setBackgroundDrawable(new BitmapDrawable(TextActivity.pickedImage));

		path = getIntent().getStringExtra("path");
		isShare = getIntent().getBooleanExtra("share", false);
		// Share mode hides save and shows the three button rows; save mode is the reverse.
		if (isShare) {
			btnSave.setVisibility(View.GONE);
			findViewById(R.id.btnLayout1).setVisibility(View.VISIBLE);
			findViewById(R.id.btnLayout2).setVisibility(View.VISIBLE);
			findViewById(R.id.btnLayout3).setVisibility(View.VISIBLE);

		} else {
			btnSave.setVisibility(View.VISIBLE);
			findViewById(R.id.btnLayout1).setVisibility(View.GONE);
			findViewById(R.id.btnLayout2).setVisibility(View.GONE);
			findViewById(R.id.btnLayout3).setVisibility(View.GONE);

		}

		// Without a path nothing is previewed, but the share and delete calls still build a File
		// from path and need it non-null.
		if (path != null) {
			imgPreview.setImageURI(Uri.parse(path));
		}

		animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
	}

	private void setListeners() {
		btnSave.setOnClickListener(this);
		btnWhatsapp.setOnClickListener(this);
		btnFB.setOnClickListener(this);
		btnInsta.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnSnappic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Save writes nothing itself: it records isSaved, shows the toast and asks for the
		// interstitial, which finishes the activity now or after the ad.
		if (id == btnSave.getId()) {
			v.startAnimation(animScale);
			isSaved = true;
			Toast.makeText(getApplicationContext(), "Image saved to Gallery!", Toast.LENGTH_SHORT).show();
			showRequested = true;
			showInterstitial();
		} else if (id == btnWhatsapp.getId()) {
			v.startAnimation(animScale);

			shareImageWhatsApp();

		} else if (id == btnFB.getId()) {
			v.startAnimation(animScale);
			shareImageFb();

		} else if (id == btnInsta.getId()) {
			v.startAnimation(animScale);
			shareImageInsta();

		} else if (id == btnSnappic.getId()) {
			v.startAnimation(animScale);
			shareImageSnappic();
		} else if (id == btnMore.getId()) {
			v.startAnimation(animScale);
			shareOnOther();

		}
	}

	public void shareImageWhatsApp() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

		// setPackage limits the chooser to that one app; if the app is missing, a toast is shown
		// and nothing is sent.
		if (isPackageInstalled("com.whatsapp", this)) {
			share.setPackage("com.whatsapp");
			startActivity(Intent.createChooser(share, "Share Image"));
		} else {
			Toast.makeText(getApplicationContext(), "Please Install Whatsapp", Toast.LENGTH_LONG).show();
		}
	}

	public void shareImageFb() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		// Tries two packages in order and, if neither is installed, opens the service's website in
		// a browser without the image.
		if (isPackageInstalled("com.facebook.lite", this)) {
			share.setPackage("com.facebook.lite");
			startActivity(Intent.createChooser(share, "Share Image"));
		}

		else if (isPackageInstalled("com.facebook.katana", this)) {
			share.setPackage("com.facebook.katana");
			startActivity(Intent.createChooser(share, "Share Image"));
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com")));
		}

	}

	public void shareImageSnappic() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		if (isPackageInstalled("com.snapchat.android", this)) {
			share.setPackage("com.snapchat.android");

			startActivity(Intent.createChooser(share, "Share Image"));
		} else {
			Toast.makeText(getApplicationContext(), "Please Install SnapChat", Toast.LENGTH_LONG).show();
		}

	}

	public void shareImageInsta() {

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

		if (isPackageInstalled("com.instagram.android", this)) {
			share.setPackage("com.instagram.android");

			startActivity(Intent.createChooser(share, "Share Image"));
		} else {
			Toast.makeText(getApplicationContext(), "Please Install Instagram", Toast.LENGTH_LONG).show();
		}
	}

	private void shareOnOther() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// No package is set, so any app accepting image types can receive the file; the subject
		// text comes from a string resource.
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.my_formal));
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
	}

	private void showSaveAlert() {
		final Dialog showDialog = new Dialog(SaveShareActivity.this);
		showDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showDialog.setContentView(R.layout.dialog_save_alert);
		showDialog.show();

		RelativeLayout dLayout = (RelativeLayout) showDialog.findViewById(R.id.layout_save_alert);
		// The dialog width is 90% of the screen, e.g. 1080 pixels gives 972.
		dLayout.getLayoutParams().width = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.9);
		dLayout.requestLayout();

		TextView txtTitle = (TextView) showDialog.findViewById(R.id.dialog_title);
		TextView txtMsg = (TextView) showDialog.findViewById(R.id.dialog_msg);

		txtTitle.setText("Save Image ?");
		txtMsg.setText("You haven't saved the image. Do you want to Exit?");

		ImageView img = (ImageView) showDialog.findViewById(R.id.img_save_alert);
		img.setImageBitmap(TextActivity.pickedImage);

		// A failed banner load is logged, and the dialog still works.
		try {
			AdView admob_banner_view_bottom = (AdView) showDialog.findViewById(R.id.main_adView_bottom);
			AdRequest banner_adRequest = new AdRequest.Builder().build();
			admob_banner_view_bottom.loadAd(banner_adRequest);
		} catch (Exception e) {
			Log.e("Ad mob exception ::", e.getMessage());
		}

		// No just closes the dialog and stays here; Yes deletes the image file and finishes
		// without any ad.
		showDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog.dismiss();
			}
		});
		showDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new File(path).delete();
				showDialog.dismiss();
				finish();
			}
		});

		showDialog.setCancelable(true);
		showDialog.show();
	}

	/**
	 * Asks the package manager for the package and treats NameNotFoundException as not installed.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void loadAd() {
		try {
			admob_banner_view_bottom = (AdView) findViewById(R.id.main_adView_bottom);
			banner_adRequest = new AdRequest.Builder().build();
			admob_banner_view_bottom.loadAd(banner_adRequest);
		} catch (Exception e) {
			Log.e("Ad mob exception ::", e.getMessage());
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
				// Shows the ad once loaded only if a save or back already asked for it.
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
			public void onAdFailedToLoad(int errorCode) {
				Log.e("Ad mob", "Ad Failed to Load...");
			}
		});

	}

	private void showInterstitial() {
		// With no loaded ad, the activity finishes at once.
		if (admob_interstitial.isLoaded()) {
			admob_interstitial.show();
		} else {
			finish();
		}
	}

	public void onBackPressed() {

		// Three cases: unsaved in save mode asks first; share mode deletes the shared file,
		// requests the ad and finishes straight away; saved mode requests the ad and leaves
		// closing to it, or finishes now if none is loaded.
		if (!isShare && !isSaved) {
			showSaveAlert();
		} else {
			if (isShare) {
				new File(path).delete();
				showRequested = true;
				showInterstitial();
				finish();
			} else {
				showRequested = true;
				showInterstitial();
			}

		}
	}
}
