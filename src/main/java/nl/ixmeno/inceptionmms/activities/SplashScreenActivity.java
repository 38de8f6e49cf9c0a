/*
 * Serves as an entry point that shows nothing of its own and at once hands control to
 * LoginActivity.
 */
package nl.ixmeno.inceptionmms.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final public class SplashScreenActivity extends Activity {
	/**
	 * Variable containing the class name for debugging logs.
	 */
	private static final String TAG = "SplashScreenActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "Inception starting with transparent first activity.");

		// Finishing first takes this activity off the back stack, so pressing back from the login
		// screen does not return here.
		finish();

		final Intent loginIntent = new Intent().setClass(this, LoginActivity.class);
		startActivity(loginIntent);
	}
}
