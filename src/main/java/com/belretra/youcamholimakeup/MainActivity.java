/*
 * Opens the system image picker as soon as it starts. Once a photo is chosen, it hands the photo's
 * URI string to the editor under the ImageUri extra.
 */
package com.belretra.youcamholimakeup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The launcher: asks the system for a photo and opens the editor on it.
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_PICK);
		pick.setType("image/*");
		startActivityForResult(pick, MasterActivity.REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MasterActivity.REQUEST_CODE_GALLERY && resultCode == RESULT_OK) {
			Intent edit = new Intent(this, MasterActivity.class);
			edit.putExtra("ImageUri", data.getData().toString());
			startActivity(edit);
		}
		// Runs for any result, so a cancelled pick closes the launcher too.
		finish();
	}
}
