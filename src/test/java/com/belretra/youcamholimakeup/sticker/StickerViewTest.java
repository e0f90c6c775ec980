/*
 * Checks StickerView through the editor: two centred stickers are added and the top one is dragged
 * left, then the tests check what the layer draws and what a save writes. Touches are dispatched
 * straight to the view with their coordinates.
 */
package com.belretra.youcamholimakeup.sticker;

import static com.belretra.youcamholimakeup.MasterActivityTest.GREY;
import static com.belretra.youcamholimakeup.MasterActivityTest.assertColour;
import static com.belretra.youcamholimakeup.MasterActivityTest.editor;
import static com.belretra.youcamholimakeup.MasterActivityTest.render;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;

import com.belretra.youcamholimakeup.Constants;
import com.belretra.youcamholimakeup.MasterActivity;
import com.belretra.youcamholimakeup.R;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
	private MasterActivity editor;
	private StickerView stickers;
	/**
	 * The centre of the sticker layer, where addSticker centres each new sticker.
	 */
	private int x, y;

	private void touch(int action, int atX, int atY) {
		// Uses time 0 and no meta state; only the action and position matter to StickerView.
		stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, atX, atY, 0));
	}

	@Before
	public void openEditorWithTwoStickers() throws IOException {
		editor = editor().get();
		stickers = (StickerView) editor.findViewById(R.id.frameImage);
		x = stickers.getWidth() / 2;
		y = stickers.getHeight() / 2;
		// Two 64x64 stickers, a red and a blue disc, both centred: the blue one on top is dragged
		// 80 px to the left, so its border's top left corner is at (x - 112, y - 32).
		editor.addImage(BitmapFactory.decodeResource(editor.getResources(), Constants.imageSrc[0]));
		editor.addImage(BitmapFactory.decodeResource(editor.getResources(), Constants.imageSrc[14]));
		// The blue sticker was added last, so the touch at the centre picks it over the red one.
		// The two moves then shift it by 40 px each, measured from the position of the previous
		// event.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x - 40, y);
		touch(MotionEvent.ACTION_MOVE, x - 80, y);
		touch(MotionEvent.ACTION_UP, x - 80, y);
	}

	@Test
	public void aDragMovesOnlyTheTouchedStickerAndBothShow() {
		Bitmap shown = render(stickers);
		assertEquals(Color.RED, shown.getPixel(x, y));
		assertEquals(Color.BLUE, shown.getPixel(x - 80, y));
		assertEquals(Color.WHITE, shown.getPixel(x - 112, y - 32));

		// Touching where no sticker is leaves none handled, and a drag there moves nothing.
		touch(MotionEvent.ACTION_DOWN, 2, 2);
		touch(MotionEvent.ACTION_MOVE, 40, 40);
		shown = render(stickers);
		assertEquals(Color.RED, shown.getPixel(x, y));
		assertEquals(Color.BLUE, shown.getPixel(x - 80, y));
		// The empty touch cleared the handled sticker, so no border is drawn and the corner is
		// left fully transparent.
		assertEquals(0, shown.getPixel(x - 112, y - 32));
	}

	@Test
	public void theSavedJpegHoldsThePhotoAndTheStickersWithNoBorder() {
		editor.findViewById(R.id.saveBtn).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(),
				editor.getString(R.string.app_name) + "/movie_effect_1.JPEG");
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		assertColour(Color.RED, jpeg.getPixel(x, y));
		assertColour(Color.BLUE, jpeg.getPixel(x - 80, y));
		// The border's corner shows the photo's grey, so the border is not part of the saved
		// image.
		assertColour(GREY, jpeg.getPixel(x - 112, y - 32));
	}
}
