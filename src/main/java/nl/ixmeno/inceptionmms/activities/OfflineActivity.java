/*
 * Marks the app offline for as long as this screen lives and shows an offline document list. The
 * list can be narrowed by a search keyword from the intent, and onDestroy sets the app back to
 * online.
 */
package nl.ixmeno.inceptionmms.activities;

import android.os.Bundle;

import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.fragments.DocumentsListFragment;

final public class OfflineActivity extends InceptionBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inception_main_activity);

		getAppPreferences().setOnline(false);
		initActionBar(true, false, false);
		getActionBarCustom().setOfflineMode(true);

		Bundle extra = getIntent().getExtras();

		String keyWords = "";
		if (extra != null) {
			// The keyword is trimmed, so "  " becomes empty and no keyword is set on the fragment.
			keyWords = extra.getString("searchKeyWords").trim();
		}

		final DocumentsListFragment fragment = new DocumentsListFragment();
		fragment.setOfflineMode(true);
		fragment.setListType("offline");

		if (!keyWords.isEmpty()){
			fragment.setSearchKeyword(keyWords);
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public void onDestroy() {
		// The flag is restored before super.onDestroy(), so it is online again once this screen is
		// gone.
		getAppPreferences().setOnline(true);
		super.onDestroy();
	}
}
