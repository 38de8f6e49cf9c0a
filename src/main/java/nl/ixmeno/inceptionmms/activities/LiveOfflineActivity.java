package nl.ixmeno.inceptionmms.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.fragments.DocumentsListFragment;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;

/**
 *
 * Shows the locally stored offline document list, optionally filtered
 * by the search keywords passed in the extras.
 *
 */
public class LiveOfflineActivity extends InceptionBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inception_main_activity);
		this.initMenu(InceptionMenu.NO_RIGHT_MENU);
		this.initActionBar(false, false, false);
		final Bundle b = getIntent().getExtras();
		String search = "";
		if (b != null) {
	    	// Any extras must carry "searchKeyWords", because getString gives null for a missing
	    	// key and trim would throw.
	    	search = b.getString("searchKeyWords").trim();
		}

		DocumentsListFragment frag = new DocumentsListFragment();
		frag.setForceLocal(true);
		frag.setListType("offline");
		// Keywords that are blank after trim leave the list unfiltered.
		if (!search.isEmpty()) {
			//Don't use any keywords if none given
			frag.setSearchKeyword(search);
		}


		FragmentManager fm = getSupportFragmentManager();		
		fm.beginTransaction().replace(R.id.container, frag).commit();
	}
}
