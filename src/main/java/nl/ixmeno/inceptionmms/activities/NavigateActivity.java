/*
 * Shows a navigable document list that starts at a parent id taken from the launching intent. The
 * extras "id", "title", "navigateToRoot" and "forceLocal" are all optional, and missing ones fall
 * back to 0, null, false and false. The list fragment is added only if queryForOfflineMode()
 * returns true.
 */
package nl.ixmeno.inceptionmms.activities;

import android.os.Bundle;

import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.fragments.DocumentsListFragment;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;

public final class NavigateActivity extends InceptionBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navigate_activity);

		long parentId = 0;

		boolean navigateToRootWithId = false;
		String title = null;
		boolean forceLocal = false;

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			parentId = extra.getLong("id", 0);
			title = extra.getString("title");
			navigateToRootWithId = extra.getBoolean("navigateToRoot", false);
			forceLocal = extra.getBoolean("forceLocal", false);
		}
		initMenu(InceptionMenu.NO_RIGHT_MENU);
		// The first flag is true only for a nonzero parent id, so a launch without extras passes
		// false.
		initActionBar(parentId != 0, false, false);
		getActionBarCustom().setNavigateToRoot(navigateToRootWithId);

		// When this returns false, no fragment is committed and the container stays empty.
		if (queryForOfflineMode()) {
			DocumentsListFragment docList = new DocumentsListFragment();
			docList.setOfflineMode(false);
			docList.setListType("navigate");
			docList.setForceLocal(forceLocal);
			// A missing title reaches the fragment as an empty string, never as null.
			docList.setTitle(title == null ? "" : title);
			docList.setDocumentParentId(parentId);

			getSupportFragmentManager().beginTransaction().replace(R.id.container, docList).commit();
		}
	}
}
