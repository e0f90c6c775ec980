/*
 * Shows a photo handed in by Uri, lets the user lay holi stickers from a grid dialog over it, then
 * saves and shares the combined picture. onCreate copies the incoming image into a temp file and
 * shows it, and it picks a separate working file (mFileTemp1) that saving writes through. Picking
 * a sticker adds it to the StickerView and clears issaved. Saving captures the whole layout as a
 * JPEG, copies it to a numbered file and sets issaved, and sharing is only offered once issaved is
 * true. Interstitial ads are loaded and shown after each sticker add and each save.
 */
package com.belretra.youcamholimakeup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belretra.youcamholimakeup.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The fields are shared between the handlers: saveImage fills imageSaveFile and the share button
 * reads it, and mFileTemp1 is set once in onCreate and later written, read and deleted.
 */
public class MasterActivity extends Activity implements View.OnClickListener {

	// Images
	Bitmap bitmap;
	// Frame
	private Dialog dialog;
	private ImageView mainImage;
	private Gallery templateGallery;
	private ImageButton layoutBtn;

	private int galleryId;
	public static final String TEMP_PHOTO_FILE_NAME = "happy_holi.jpg";
	/**
	 * Request codes matched in onActivityResult to tell a gallery pick from a camera shot.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;

	// sticker
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	StickerView photo;
	/**
	 * Working JPEG chosen by createAppDir; saveImage and onActivityResult write it, and onDestroy
	 * deletes it.
	 */
	File mFileTemp1;
	Bitmap frameBitmap;
	public static String TEMP_PHOTO_FILE_NAME1;
	public File imageSaveFile = null, imageFile;
	private RelativeLayout mlayout;
	private Uri imageFileUri;

	// Size of Device

	private Display display;
	private Point size;
	private int Dwidth, Dheight;
	/**
	 * False after a sticker is added, true after a save or back; the share button checks it.
	 */
	private boolean issaved;

	// ADS
	AdView adView;
	InterstitialAd iad;
	/**
	 * One request object is reused for the banner and every interstitial load.
	 */
	AdRequest adRequest = new AdRequest.Builder().build();
	LinearLayout title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Full
																			// screen
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);
		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.ad_unit_id));
		iad.loadAd(adRequest);

		// createAppDir must run here, because saveImage, onActivityResult and onDestroy all use
		// mFileTemp1 without a null check.
		galleryId = REQUEST_CODE_GALLERY;
		createAppDir();
		getScreenProperty();

		mlayout = (RelativeLayout) findViewById(R.id.mlayout);
		mainImage = (ImageView) findViewById(R.id.mainImage);

		// Populate all layouts and resources
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Sizes scale from a 480x800 reference screen, multiplying before the integer division; on
		// a 720-pixel-wide screen btnwidth is 120*720/480 = 180.
		int btnwidth = 120 * screenWidth / 480;
		int btnheight = 90 * screenHeight / 800;
		int top_bottom_height = 80 * screenHeight / 800;
		int top_bottom_width = 90 * screenWidth / 480;
		int margin_x = 2 * screenWidth / 480;
		int margin_y = 2 * screenHeight / 800;
		int titleheight = 70 * screenHeight / 800;

		title = (LinearLayout) findViewById(R.id.title);

		RelativeLayout.LayoutParams lp_top = new RelativeLayout.LayoutParams(
				screenWidth, titleheight);
		lp_top.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		title.setLayoutParams(lp_top);

		photo = (StickerView) findViewById(R.id.frameImage);
		photo.setVisibility(View.VISIBLE);

		layoutBtn = (ImageButton) findViewById(R.id.layoutBtn);

		findViewById(R.id.saveBtn).setOnClickListener(this);
		findViewById(R.id.shareBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);

		layoutBtn.setOnClickListener(this);

		LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams(
				btnwidth, btnheight);
		layoutBtn.setLayoutParams(lp_bottom);
		findViewById(R.id.saveBtn).setLayoutParams(lp_bottom);
		findViewById(R.id.shareBtn).setLayoutParams(lp_bottom);
		findViewById(R.id.backBtn).setLayoutParams(lp_bottom);

		templateGallery = (Gallery) findViewById(R.id.templateGallery);

		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		File file = new File(extStorageDirectory + "/" + getString(R.string.app_name) + "/"
				+ "temp");
		file.mkdirs();

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			extStorageDirectory = Environment.getExternalStorageDirectory()
					.toString();
			imageFile = new File(extStorageDirectory + "/" + getString(R.string.app_name) + "/"
					+ "temp/", "TEMP_PHOTO_FILE_NAME1");
			FileOutputStream outStream = null;
			try {
				// Opening and closing the stream creates the file, or empties it, before the copy
				// below fills it.
				outStream = new FileOutputStream(imageFile);
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The launching Intent must carry an "ImageUri" string extra; getExtras returns null
			// without any extras, and the next lines would then throw.
			final Bundle extras = getIntent().getExtras();
			final String imageUri = extras.getString("ImageUri");
			final Uri fileUri = Uri.parse(imageUri);

			// Copying through the content resolver to a local file lets BitmapFactory decode it by
			// path, whatever kind of Uri was passed in.
			try {
				final InputStream inputStream = getContentResolver()
						.openInputStream(fileUri);
				final FileOutputStream out = new FileOutputStream(imageFile);
				copyStream(inputStream, out);
				out.close();
				inputStream.close();
			} catch (Exception e) {
				Log.e("TAG", "Error while creating temp file", e);
			}

			// Set image to mainImage view
			if (imageFile != null) {
				// Decoded at full size here, unlike setMainImage, which downsamples.
				bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				mainImage.setImageBitmap(bitmap);
			} else {
				imageFile = new File(this.getFilesDir(), TEMP_PHOTO_FILE_NAME1);
			}

			@SuppressWarnings("unused")
			GestureDetector doubleTapDetector = new GestureDetector(this,
					new GestureListener());
		}
	}

	/**
	 * Stores the display size in Dwidth/Dheight: Display.getSize is used on versions newer than
	 * HONEYCOMB_MR1, and getWidth/getHeight on older ones.
	 */
	@SuppressLint("NewApi")
	private void getScreenProperty() {

		// Getting the screen resolution into point object
		display = ((WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		size = new Point();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			display.getSize(size);
			Dwidth = size.x;
			Dheight = size.y;
		} else {
			Dwidth = display.getWidth();
			Dheight = display.getHeight();
		}

	}

	/**
	 * Marks the work unsaved, so sharing stays blocked until the next save, and adds the bitmap as
	 * a new sticker.
	 */
	public void addImage(Bitmap bitmap) {
		issaved = false;
		photo.addSticker(bitmap);
		iad.loadAd(adRequest);
		iad.show();
	}

	/**
	 * Picks where saved captures are first written: external storage under the app's temp folder
	 * when mounted, otherwise the app's private files directory.
	 */
	private void createAppDir() {
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		File file = new File(extStorageDirectory + "/" + getString(R.string.app_name) + "/"
				+ "temp");
		file.mkdirs();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			extStorageDirectory = Environment.getExternalStorageDirectory()
					.toString();
			mFileTemp1 = new File(extStorageDirectory + "/" + getString(R.string.app_name) + "/"
					+ "temp/", TEMP_PHOTO_FILE_NAME);

		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mFileTemp1 = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

		}
	}

	protected void saveImage() {
		// Clears the sticker currently being handled before the capture is taken.
		photo.setmHandlingSticker(null);
		TEMP_PHOTO_FILE_NAME1 = "movie_effect_";

		// The layout is laid out at its measured size and its drawing cache is built; createBitmap
		// copies that cache, so the capture still exists after the cache is turned off further
		// down.
		mlayout.setDrawingCacheEnabled(true);
		int w, h;
		w = mlayout.getMeasuredWidth();
		h = mlayout.getMeasuredHeight();

		mlayout.layout(0, 0, w, h);
		mlayout.buildDrawingCache();
		Bitmap capture = Bitmap.createBitmap(mlayout.getDrawingCache(true));

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(
		mFileTemp1);
			// The capture is written as a quality-90 JPEG to the working file, then copied to a
			// numbered file below.
			capture.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
			outStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// copy saved file
		SharedPreferences mPreference = PreferenceManager
		.getDefaultSharedPreferences(this);
		// The "count" preference is incremented and committed before it names the file, so each
		// save gets a new name: the first save turns 0 into 1 and writes movie_effect_1.JPEG.
		int count = mPreference.getInt("count", 0);
		SharedPreferences.Editor edit = mPreference.edit();
		edit.putInt("count", ++count);
		edit.commit();

		String extStorageDirectory = Environment.getExternalStorageDirectory()
		.toString();
		File file = new File(extStorageDirectory + "/" + getString(R.string.app_name) + "/"
		+ getString(R.string.app_name));
		file.mkdirs();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			extStorageDirectory = Environment.getExternalStorageDirectory()
			.toString();
			imageSaveFile = new File(extStorageDirectory + "/" + getString(R.string.app_name) + "/"
			+ TEMP_PHOTO_FILE_NAME1 + count + ".JPEG");
			// Creates the empty target file on external storage; copyFile then fills it.
			FileOutputStream outStream1 = null;
			try {
				outStream1 = new FileOutputStream(
		imageSaveFile);
				outStream1.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			imageSaveFile = new File(getFilesDir(),
		TEMP_PHOTO_FILE_NAME1 + count + ".JPEG");

		}
		try {
			copyFile(mFileTemp1, imageSaveFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;

		// Sets the layout's params again, sized to mainImage, placed above the bottom bar, with
		// margins from the 800-pixel reference: on an 800-pixel-high screen that is 80 pixels at
		// the top and 10 at the bottom.
		RelativeLayout.LayoutParams lp_top = new RelativeLayout.LayoutParams(
		mainImage.getWidth(), mainImage.getHeight());
		lp_top.addRule(RelativeLayout.ABOVE, R.id.bottombar);
		lp_top.setMargins(0, 80 * screenHeight / 800, 0, 10 * screenHeight / 800);
		mlayout.setLayoutParams(lp_top);

		mlayout.setDrawingCacheEnabled(false);
		Toast.makeText(this, "Save to : " + imageSaveFile.getAbsolutePath(),
		Toast.LENGTH_SHORT).show();
		try {
			// Asks the media scanner to index the new file, then sends a media-mounted broadcast;
			// any exception from either is ignored.
			MediaScannerConnection.scanFile(
		getApplicationContext(),
		new String[] { imageSaveFile.getAbsolutePath() }, null,
		new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {

			}
		});

			sendBroadcast(new Intent(
		Intent.ACTION_MEDIA_MOUNTED, Uri
		.parse("file://"
		+ Environment.getExternalStorageDirectory())));

		} catch (Exception e) {

		}
		iad.loadAd(adRequest);
		iad.show();

	}

	/**
	 * Copies src to dst in 1 KB chunks, overwriting dst, and stops when read returns 0 or -1.
	 */
	public void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	@Override
	public void onClick(View v) {
		// backBtn and saveBtn both set issaved; shareBtn sends the file from the most recent save.
		switch (v.getId()) {

		case R.id.backBtn:

			issaved = true;
			onBackPressed();
			resetButton();
			break;

		// Highlights the button while the sticker dialog is open; resetButton restores it once a
		// sticker is picked.
		case R.id.layoutBtn:
			galleryId = REQUEST_CODE_GALLERY;
			findViewById(R.id.layoutBtn).setBackgroundResource(
					R.drawable.btn_holi_hover);
			showTemplateDialog();
			break;

		case R.id.saveBtn:
			issaved = true;
			saveImage();

			resetButton();
			break;

		case R.id.shareBtn:

			if (issaved) { // give share intent
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(imageSaveFile));
				startActivity(Intent.createChooser(shareIntent,
						"Share image using"));
			} else
				// ask user to save first
				Toast.makeText(this, "Please Save Your Work First !",
						Toast.LENGTH_LONG).show();
			resetButton();
			break;

		}

	}

	/**
	 * Calls the framework back behaviour directly, skipping this class's onBackPressed override.
	 */
	private void exit() {
		super.onBackPressed();
	}

	/***************************** ALERT DIALOGS *****************************/

	private void showTemplateDialog() {
		// This local dialog hides the dialog field, so the click handler below cancels this one.
		final Dialog dialog = new Dialog(MasterActivity.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.coverpages_grid);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// The grid takes 400/480 of the screen width and 600/800 of its height, so 400x600 on a
		// 480x800 screen.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
		400 * screenWidth / 480, 600 * screenHeight / 800);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		GridView gridView = (GridView) dialog.findViewById(R.id.coverpagegridView);
		gridView.setLayoutParams(lp1);
		// The grid shows one item per entry of Constants.imageSrc, which the clicked position indexes.
		gridView.setAdapter(new ImageAdapterGrid(this, Constants.imageSrc.length));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// find coverPage cur model
				frameBitmap = BitmapFactory.decodeResource(getResources(),
						Constants.imageSrc[position]);
				addImage(frameBitmap);

				dialog.cancel();
				resetButton();
			}
		});
		dialog.show();
	}

	private void resetButton(){
		findViewById(R.id.layoutBtn).setBackgroundResource(
				R.drawable.btn_holi);
	}

	/**
	 * Copy contents from input stream object to output stream object
	 * 
	 * @param inputStream
	 * @param out
	 * @throws IOException
	 */
	public static void copyStream(InputStream inputStream, OutputStream out)
			throws IOException {
		// Copies until read returns -1 and leaves both streams open; the callers close them.
		final byte[] buffer = new byte[1024];
		int read;
		read = inputStream.read(buffer);
		while (read != -1) {
			out.write(buffer, 0, read);
			read = inputStream.read(buffer);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled; a gallery pick copies the chosen Uri into the
		// working file, and any failure there is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_CODE_GALLERY:

				try {
					final InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					final FileOutputStream fileOutputStream = new FileOutputStream(
							mFileTemp1);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					setMainImage(mFileTemp1.getPath());

				} catch (Exception e) {
				}
				break;

			case REQUEST_CODE_TAKE_PICTURE:

				// A camera result is read straight from the working file, so the camera must have
				// written it there.
				setMainImage(mFileTemp1.getPath());
				break;
			}
		}
	}

	/**
	 * First decodes only the bounds, then halves both sides until neither is over 1000, doubling
	 * the sample size each time; 4000x3000 goes to 2000x1500 (scale 2) and then 1000x750 (scale
	 * 4), where it stops.
	 */
	private void setMainImage(String path) {
		// Decode Bitmap to reduce load on memory
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;

		while (true) {
			if (width_tmp > 1000 || height_tmp > 1000) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			} else {
				break;
			}
		}

		// decode with inSampleSize
		BitmapFactory.Options o1 = new BitmapFactory.Options();
		o1.inSampleSize = scale;
		bitmap = BitmapFactory.decodeFile(path, o1);

		mainImage.setImageBitmap(bitmap);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Consumes double taps by returning true and does nothing else.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Delete temp image
		if (mFileTemp1.exists()) {
			mFileTemp1.delete();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
