/*
 * Robolectric tests that drive MasterActivity through its buttons, activity results and sticker
 * grid dialog. Native graphics mode makes PNGs and JPEGs really decode and draw, so the tests can
 * check pixels. They check outcomes through toasts, started intents, files on the shadow external
 * storage, pixel colours and the log lines the InterstitialAd class writes under its own tag. The
 * helpers are public and static because StickerViewTest reuses them.
 */
package com.belretra.youcamholimakeup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasterActivityTest {
	/**
	 * The solid colour of every test photo. Checks on it go through assertColour because JPEG
	 * saving shifts channels slightly.
	 */
	public static final int GREY = Color.rgb(128, 128, 128);

	/**
	 * Writes a solid grey PNG of the given size into the app's cache directory and returns the
	 * file, so that Uri.fromFile can hand it to the code as a picked or camera photo.
	 */
	public static File photoFile(String name, int width, int height) throws IOException {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(GREY);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The editor as the launcher opens it, on a grey 200x200 photo, with external storage mounted. */
	public static ActivityController<MasterActivity> editor() throws IOException {
		// The save tests expect their files under external storage, so storage is reported as
		// mounted before the editor starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterActivity.class)
				.putExtra("ImageUri", Uri.fromFile(photoFile("photo.png", 200, 200)).toString());
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views have sizes that later reads can use.
		return Robolectric.buildActivity(MasterActivity.class, intent).setup();
	}

	public static Bitmap shown(ImageView view) {
		// This cast assumes that the editor set the image from a bitmap. Any other drawable type
		// throws ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	public static Bitmap render(View view) {
		// Bitmap.createBitmap throws on a zero width or height, so the view must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Compares only red, green and blue and ignores alpha. Each channel may differ by up to 15.
	 * For example, expected 0x808080 against 0x8A7F80 gives differences of 10, 1 and 0, which
	 * passes.
	 */
	public static void assertColour(int expected, int actual) {
		int[] shift = { 16, 8, 0 };
		for (int s : shift) {
			// The shift binds tighter than the mask, so each step picks one byte: with s = 8, it
			// reads the green channel.
			int difference = Math.abs((expected >> s & 0xff) - (actual >> s & 0xff));
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), difference < 16);
		}
	}

	@Test
	public void launcherPicksAPhotoAndTheEditorShowsIt() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		File photo = photoFile("picked.png", 300, 200);
		// Delivers the picked photo to the launcher's onActivityResult with the request code of
		// the pick intent.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(MasterActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(main.isFinishing());

		MasterActivity editor = Robolectric.buildActivity(MasterActivity.class, edit).setup().get();
		// The 300x200 photo comes through at its full width.
		Bitmap shown = shown((ImageView) editor.findViewById(R.id.mainImage));
		assertEquals(300, shown.getWidth());
		assertColour(GREY, shown.getPixel(150, 100));
	}

	@Test
	public void eachSaveWritesTheNextJpegAndSharingNeedsASave() throws IOException {
		MasterActivity editor = editor().get();
		editor.findViewById(R.id.shareBtn).performClick();
		// Sharing before any save shows this toast and starts nothing.
		assertEquals("Please Save Your Work First !", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(editor).getNextStartedActivity());

		File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
		// Saves are numbered from 1 in a folder named after the app, so the second save writes
		// movie_effect_2.
		for (int n = 1; n <= 2; n++) {
			editor.findViewById(R.id.saveBtn).performClick();
			File saved = new File(folder, "movie_effect_" + n + ".JPEG");
			assertEquals("Save to : " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
			assertColour(GREY, BitmapFactory.decodeFile(saved.getPath()).getPixel(160, 160));
		}

		editor.findViewById(R.id.shareBtn).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = editor.getContentResolver().openInputStream(stream)) {
			// Matching the shared stream byte for byte against the second file shows that sharing
			// sends the latest save.
			assertArrayEquals(Files.readAllBytes(new File(folder, "movie_effect_2.JPEG").toPath()), in.readAllBytes());
		}
	}

	@Test
	public void backClosesTheEditorAndClosingDeletesItsTempImage() throws IOException {
		ActivityController<MasterActivity> controller = editor();
		MasterActivity editor = controller.get();
		editor.findViewById(R.id.saveBtn).performClick();
		// The save leaves the temp file in place, so the check after destroy shows that closing
		// removes it.
		assertTrue(editor.mFileTemp1.exists());

		editor.findViewById(R.id.backBtn).performClick();
		assertTrue(editor.isFinishing());
		// Finishing alone is not checked; the file must be gone once pause, stop and destroy have
		// run.
		controller.pause().stop().destroy();
		assertFalse(editor.mFileTemp1.exists());
	}

	@Test
	public void galleryAndCameraResultsAreShownAndACancelChangesNothing() throws IOException {
		MasterActivity editor = editor().get();
		ImageView mainImage = (ImageView) editor.findViewById(R.id.mainImage);

		Intent picked = new Intent().setData(Uri.fromFile(photoFile("big.png", 2500, 1200)));
		editor.onActivityResult(MasterActivity.REQUEST_CODE_GALLERY, Activity.RESULT_OK, picked);
		// The 2500x1200 pick is shown at 625x300: each side is divided by 4, which keeps the
		// aspect ratio.
		assertEquals(625, shown(mainImage).getWidth());
		assertEquals(300, shown(mainImage).getHeight());

		Bitmap before = shown(mainImage);
		editor.onActivityResult(MasterActivity.REQUEST_CODE_GALLERY, Activity.RESULT_CANCELED,
				new Intent().setData(Uri.fromFile(photoFile("other.png", 90, 60))));
		// assertSame checks that the shown bitmap object was not replaced at all after the cancel.
		assertSame(before, shown(mainImage));

		// Moves a PNG to the editor's temp path, where the camera result is read from, so the
		// result intent can be null.
		photoFile("camera.png", 90, 60).renameTo(editor.mFileTemp1);
		editor.onActivityResult(MasterActivity.REQUEST_CODE_TAKE_PICTURE, Activity.RESULT_OK, null);
		assertEquals(90, shown(mainImage).getWidth());
	}

	@Test
	public void theGridPutsTheTappedStickerOnThePhoto() throws IOException {
		MasterActivity editor = editor().get();
		View layoutBtn = editor.findViewById(R.id.layoutBtn);
		View stickers = editor.findViewById(R.id.frameImage);
		int[] cells = { 4, 9 };
		for (int cell : cells) {
			layoutBtn.performClick();
			// While the dialog is open, the layout button shows the amber background.
			assertColour(0xFFB300, ((BitmapDrawable) layoutBtn.getBackground()).getBitmap().getPixel(0, 0));
			Dialog dialog = ShadowDialog.getLatestDialog();
			GridView grid = (GridView) dialog.findViewById(R.id.coverpagegridView);
			assertEquals(21, grid.getAdapter().getCount());

			// Clearing the log makes get(0) below this round's loadAd rather than one from the
			// previous round.
			ShadowLog.clear();
			// The item id passed equals the position, matching what ImageAdapterGrid.getItemId
			// returns.
			grid.performItemClick(null, cell, cell);
			assertFalse(dialog.isShowing());
			assertColour(0x1565C0, ((BitmapDrawable) layoutBtn.getBackground()).getBitmap().getPixel(0, 0));
			int colour = BitmapFactory.decodeResource(editor.getResources(), Constants.imageSrc[cell]).getPixel(32, 32);
			// The sticker is centred on the layer, so its middle pixel (32, 32) lands at the
			// layer's centre. In the second round, the sticker from cell 9 was added after the one
			// from cell 4 and is drawn over it.
			assertColour(colour, render(stickers).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2));
			List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("InterstitialAd");
			assertEquals("loadAd", ads.get(0).msg);
			assertEquals("show", ads.get(1).msg);
		}
	}
}
