package nl.ixmeno.inceptionmms.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.FileNotFoundException;
import java.util.List;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.DataManager;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.models.ApiErrorCodeEnum;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.services.DownloadLogoService;
import nl.ixmeno.inceptionmms.utils.DimensionUtils;
import nl.ixmeno.inceptionmms.utils.FileUtils;

/**
 * Login screen; on success it saves the server URL and username, starts the main activity and
 * finishes itself. It can also auto-login from a stored token.
 */
public final class LoginActivity extends InceptionBaseActivity {
	/**
	 * Variable containing the class name for debugging logs.
	 */
	private static final String TAG = "LoginActivity";
	/**
	 * Variable containing a reference to the activity itself.
	 */
	private final LoginActivity me = this;
	/**
	 * Variable indicating whether an auto-login is in progress.
	 */
	private boolean autoLogin;
	/**
	 * Variable containing a boolean indicating whether a login attempt is currently in progress or not.
	 */
	private boolean loginInProgress;
	/**
	 * Variable containing the edit text for the server URL.
	 */
	private EditText serverUrlTextView;
	/**
	 * Variable containing the edit text for the password.
	 */
	private EditText passwordTextView;
	/**
	 * Variable containing the edit text for the username.
	 */
	private EditText usernameTextView;
	/**
	 * Variable containing the main login form view.
	 */
	private View loginFormView;
	/**
	 * Variable containing the login status view when a login request is being processed.
	 */
	private View loginStatusView;
	/**
	 * Variable containing the text of the login status message.
	 */
	private TextView loginMessageView;
	/**
	 * Variable containing the DPI of the device.
	 */
	private String deviceDensity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		Log.i(TAG, "Creating login activity.");

		getActionBar().hide();

		final InceptionPreferences preferences = getAppPreferences();
		// Each creation of the login screen starts in online mode; OfflineActivity switches it
		// off.
		preferences.setOnline(true);

		deviceDensity = DimensionUtils.getDeviceScreenDensity(this);

		final String customIcon = preferences.getPreference(PreferencesEnum.CUSTOM_LOGO);

		// The stored logo path replaces the layout's logo. If the file is missing, only a log line
		// is written and the default logo stays.
		if (!customIcon.isEmpty()) {
			ImageView logoView = (ImageView) findViewById(R.id.login_logo);
			try {
				logoView.setImageBitmap(FileUtils.getBitmapFromFile(customIcon));
			} catch (FileNotFoundException e) {
				Log.i(TAG, String.format("Unable to load the custom icon with path %s.", customIcon));
			}
		}

		// Set up the login form.
		serverUrlTextView = (EditText) findViewById(R.id.server_url);
		String serverUrl = preferences.getPreference(PreferencesEnum.SERVER_BASE_URL, "");
		serverUrlTextView.setText(serverUrl);

		usernameTextView = (EditText) findViewById(R.id.username);
		String username = preferences.getPreference(PreferencesEnum.USERNAME, "");
		usernameTextView.setText(username);

		passwordTextView = (EditText) findViewById(R.id.password);
		passwordTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					executeLoginRequest();
					return true;
				}
				return false;
			}
		});

		// Focus goes to the first empty field: the username if only the URL is known, otherwise
		// the password.
		if (!serverUrl.isEmpty() && username.isEmpty()) {
			usernameTextView.requestFocus();
		} else if (!serverUrl.isEmpty() && !username.isEmpty()){
			passwordTextView.requestFocus();
		}

		loginFormView = findViewById(R.id.login_form);
		loginStatusView = findViewById(R.id.login_status);
		loginMessageView = (TextView) findViewById(R.id.login_status_message);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				executeLoginRequest();
			}
		});
		loginFormView.setVisibility(View.VISIBLE);

		// run an auto-login if there is a token and a server base URL set
		if (!preferences.getPreference(PreferencesEnum.TOKEN, "").isEmpty() && !serverUrl.isEmpty()) {
			// if there is no connectivity, warn user
			if (hasConnectivity()) {
				Log.i(TAG, "There is data for auto-login.");
				showLoadingIndicator();
				autoLogin = true;
				// Empty username and password mark this as a token-based auto-login. The autoLogin
				// flag keeps a credentials error from being shown on the form.
				login(serverUrl, "", "");
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_unable_autologin_no_internet), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Function checking whether the app has write permissions to the local storage of the device.
	 * @return True if the app has write access, otherwise false.
	 */
	public boolean hasWritePermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If a rationale should be shown, the request is skipped and nothing further is done here.
		// Request code 1 is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasWritePermission()) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				return;
			}
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back to this screen clears the ONLINE flag.
		getAppPreferences().removePreference(PreferencesEnum.ONLINE);
	}

	/**
	 * This function is executed when the login button is clicked on the login screen. First it checks whether data is valid and if yes will try to log in to the server.
	 */
	private void executeLoginRequest() {
		// Without connectivity the fields are not validated. The keyboard is hidden so the
		// offline-mode proposal is not covered.
		if (!hasConnectivity()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordTextView.getWindowToken(), 0);
			hideLoadingIndicator();
			proposeOfflineMode();
		} else {
			// Reset errors.
			serverUrlTextView.setError(null);
			usernameTextView.setError(null);
			passwordTextView.setError(null);

			// Store values at the time of the login attempt.
			String serverUrl = serverUrlTextView.getText().toString();
			String password = passwordTextView.getText().toString();
			String username = usernameTextView.getText().toString();

			// Server url required
			if (serverUrl.isEmpty()) {
				serverUrlTextView.setError(getString(R.string.error_field_required));
				serverUrlTextView.requestFocus();
				return;
			}

			// Prefix https to server url if none is provided
			if (!(serverUrl.toLowerCase().startsWith("http://") || serverUrl.toLowerCase().startsWith("https://"))) {
				serverUrl = "https://" + serverUrl;
				serverUrlTextView.setText(serverUrl);
			}

			// Remove a trailing slash from the server url
			if ("/".equals(serverUrl.substring(serverUrl.length() - 1))) {
				serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
				serverUrlTextView.setText(serverUrl);
			}

			// Validate url
			if (!URLUtil.isValidUrl(serverUrl)) {
				serverUrlTextView.setError(getString(R.string.error_invalid_server_url));
				serverUrlTextView.requestFocus();
				return;
			}

			// Username required
			if (username.isEmpty()) {
				usernameTextView.setError(getString(R.string.error_field_required));
				usernameTextView.requestFocus();
				return;
			}

			// Password required
			if (password.isEmpty()) {
				passwordTextView.setError(getString(R.string.error_field_required));
				passwordTextView.requestFocus();
				return;
			}

			login(serverUrl, username, password);
		}
	}

	/**
	 * This function will login to a server.
	 * @param serverURL The server URL.
	 * @param username The username to use.
	 * @param password The password to use for the login request.
	 */
	private void login(String serverURL, String username, String password) {
		// The IME action and the button can both call this. The flag makes a second call return
		// until onPostExecute or onCancelled clears it.
		synchronized (me) {
			if (loginInProgress) {
				return;
			}
			loginInProgress = true;
		}

		loginMessageView.setText(R.string.login_progress_signing_in);

		showLoadingIndicator();

		// Parameter order must be URL, username, password; doInBackground reads them by index.
		new UserLoginTask().execute(serverURL, username, password);
	}

	/**
	 * This function will show the loading screen.
	 */
	private void showLoadingIndicator() {
		loginStatusView.setVisibility(View.VISIBLE);
		loginFormView.setVisibility(View.GONE);
	}

	/**
	 * This function will hide the loading screen.
	 */
	private void hideLoadingIndicator() {
		loginStatusView.setVisibility(View.GONE);
		loginFormView.setVisibility(View.VISIBLE);
	}

	/**
	 * This function will hide the loading screen and the login form.
	 */
	private void hideAll() {
		loginStatusView.setVisibility(View.GONE);
		loginFormView.setVisibility(View.GONE);
	}

	/**
	 * Starts the logo download service unless it is already running.
	 */
	private void downloadCustomIcon() {
		// Without a stored token nothing is started.
		final String token = getAppPreferences().getPreference(PreferencesEnum.TOKEN);

		if (!token.isEmpty()) {
			ActivityManager mngr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, so a service already running is
			// found and not started twice.
			List<ActivityManager.RunningServiceInfo> runningServices = mngr.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo runningService : runningServices) {
				if(DownloadLogoService.class.getName().equals(runningService.service.getClassName())) {
					return;
				}
			}
			Intent startIntent = new Intent(this, DownloadLogoService.class);
			startService(startIntent);
		}
	}

	/**
	 * A class representing the process to register a device to a backend server in the background.
	 */
	public class RegisterDeviceTask extends AsyncTask<String, Void, ApiErrorCodeEnum> {
		@Override
		protected ApiErrorCodeEnum doInBackground(String... parameters) {
			final DataManager manager = new DataManager(getApplicationContext());

			// A null token unregisters the device instead of registering it.
			if (parameters[0] != null) {
				manager.registerDevice(parameters[0]);
			} else {
				manager.unregisterDevice();
			}

			if (manager.finishedWithError()) {
				return manager.getLastError();
			} else {
				return ApiErrorCodeEnum.NO_ERROR;
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(final ApiErrorCodeEnum errorCode) {
		}
	}

	/**
	 * A class representing the login process to a backend server.
	 */
	public class UserLoginTask extends AsyncTask<String, Void, ApiErrorCodeEnum> {
		@Override
		protected ApiErrorCodeEnum doInBackground(String... params) {
			Log.i(TAG, "Starting background task for login.");

			// Exactly three parameters are required, as passed by login().
			if (params.length != 3) {
				return ApiErrorCodeEnum.INVALID_PARAMETERS;
			}

			final DataManager manager = new DataManager(getApplicationContext(), params[0]);

			manager.login(params[1], params[2], deviceDensity);

			if (manager.finishedWithError()) {
				return manager.getLastError();
			} else {
				return ApiErrorCodeEnum.NO_ERROR;
			}
		}

		@Override
		protected void onPostExecute(final ApiErrorCodeEnum errorCode) {
			Log.i(TAG, "Executing post-login action.");
			synchronized (me) {
				loginInProgress = false;
			}

			// The form is restored first so every error path shows it. The success path then hides
			// everything.
			hideLoadingIndicator();

			switch (errorCode) {
				case NO_ERROR:
					hideAll();

					getAppPreferences().setOnline(true);
					getAppPreferences().savePreference(PreferencesEnum.USERNAME,
							usernameTextView.getText().toString());
					getAppPreferences().savePreference(PreferencesEnum.SERVER_BASE_URL,
							serverUrlTextView.getText().toString());
					offlineSync();

					downloadCustomIcon();

					// Passing 0 and 0 disables the closing animation. The main activity is started
					// below, after this activity has finished.
					finish();
					overridePendingTransition(0, 0);

					final String previousVersion = getAppPreferences().getPreference(PreferencesEnum.VERSION);

					// register the device to the server with its Firebase token to send notifications to
					if (previousVersion != null && getAppPreferences().getIntPreference(PreferencesEnum.DEVICE) == 0) {
						FirebaseInstanceId.getInstance().getInstanceId()
								.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
									@Override
									public void onSuccess(InstanceIdResult instanceIdResult) {
										final String token = instanceIdResult.getToken();

										if (token == null) {
											getAppPreferences().removePreference(PreferencesEnum.DEVICE_TOKEN);
										} else {
											getAppPreferences().savePreference(PreferencesEnum.DEVICE_TOKEN, token);
										}

										// A null token reaches RegisterDeviceTask, which then
										// unregisters the device.
										new RegisterDeviceTask().execute(instanceIdResult.getToken());
									}
								});
					}

					// The main activity is started through its action string, not its class.
					startActivity(new Intent(ActivityStarter.INCEPTION_MAIN_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
					break;
				case OFFLINE:
					// no connectivity to server or internet. propose to offline mode
					proposeOfflineMode();
					break;
				case INVALID_CREDENTIALS:
					// A failed auto-login shows no field error and leaves the form open.
					if (!autoLogin) {
						passwordTextView.setError(getString(R.string.invalid_credentials));
						usernameTextView.requestFocus();
					}
					break;
				case INVALID_TOKEN:
					// invalid token for autologin, we stay in login window
					break;
				default:
					proposeOfflineMode();
					break;
			}
			// The flag is reset after every result, so a later manual login reports credential
			// errors.
			autoLogin = false;
		}

		@Override
		protected void onCancelled() {
			synchronized (me) {
				loginInProgress = false;
			}
			hideLoadingIndicator();
		}
	}
}
