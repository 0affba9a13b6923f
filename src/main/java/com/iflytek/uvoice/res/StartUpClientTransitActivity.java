package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.iflytek.uvoice.create.CreateWorkActivity;

/**
 * Opens the in-app screen that a non-web link names, then closes:
 * <ul>
 * <li>{@code uvoice://create?speakerid=..&text=..}: the create screen, which reads speakerid and
 * text from the link;</li>
 * <li>{@code uvoice://scene?type=2}: the scene list of that type (1 synthesised, 2 real voice);</li>
 * <li>any other link: the app's start screen.</li>
 * </ul>
 */
public class StartUpClientTransitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String host = uri != null ? uri.getHost() : null;
		Intent intent;
		if ("create".equals(host)) {
			intent = new Intent(this, CreateWorkActivity.class).setData(uri);
		} else if ("scene".equals(host)) {
			intent = new Intent(this, CreateSceneSelect.class)
					.putExtra("scene type", "2".equals(uri.getQueryParameter("type")) ? 2 : 1);
		} else {
			// This may be null; then nothing opens and the activity only closes.
			intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		}
		if (intent != null) {
			startActivity(intent);
		}
		// The activity closes in every case, since it has no screen of its own.
		finish();
	}
}
