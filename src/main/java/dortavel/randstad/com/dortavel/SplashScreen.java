/*
 * Forwards straight to MainActivity, copying the "typ" and "data" string extras when the launching
 * intent has them, then finishes so it does not stay on the back stack.
 */
package dortavel.randstad.com.dortavel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

public class SplashScreen extends KupBaseAppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent startActivity = new Intent(this, MainActivity.class);
		if (getIntent().hasExtra("typ")) {
			startActivity.putExtra("typ",getIntent().getStringExtra("typ"));
		}
		if (getIntent().hasExtra("data")) {
			startActivity.putExtra("data",getIntent().getStringExtra("data"));
		}

		startActivity(startActivity);
		finish();
	}
}
