/*
 * Shows an online document list of type "search". When the intent carries extras, the fragment is
 * given the trimmed "searchKeyWords" value.
 */
package nl.ixmeno.inceptionmms.activities;

import android.os.Bundle;

import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.fragments.DocumentsListFragment;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;

final public class SearchActivity extends InceptionBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		initMenu(InceptionMenu.NO_RIGHT_MENU);
		initActionBar(false, false, false);

		final DocumentsListFragment documentsListFragment = new DocumentsListFragment();
		documentsListFragment.setOfflineMode(false);
		documentsListFragment.setListType("search");
		Bundle extra = getIntent().getExtras();

		String keyWords = "";
		if (extra != null) {
			keyWords = extra.getString("searchKeyWords").trim();
		}

		// A blank entry such as " " trims to "", so the fragment is left without a keyword.
		if (!keyWords.isEmpty()){
			documentsListFragment.setSearchKeyword(keyWords);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.container, documentsListFragment).commit();
	}
}
