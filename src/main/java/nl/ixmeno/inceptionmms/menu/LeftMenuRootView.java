/*
 * One root entry of the sliding left menu. addView inflates its row and shows the title. A tap
 * closes the menu without animation and starts the navigate activity with the entry's id, its
 * title and a navigateToRoot flag set to true.
 */
package nl.ixmeno.inceptionmms.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.R;

public final class LeftMenuRootView {	
	Activity context = null;
	private long id;
	private String title;
	private LinearLayout menuItem;
	private SlidingMenu leftMenu;

	public LeftMenuRootView (final Activity context, long id, String title, final SlidingMenu leftMenu) {
	    this.context = context;
	    this.id = id;
	    this.title = title;
	    this.leftMenu = leftMenu;
	}
	
	/**
	 * Null until addView has run; after that it is the row from the most recent addView call.
	 */
	public LinearLayout getMenuItem() {
	    return menuItem;
	}
	    
    public View addView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.sliding_menu_left_navigate_item, null);
        TextView itemTitle = (TextView)view.findViewById(R.id.sliding_menu_left_navigate_root_text);
        itemTitle.setText(title);

        menuItem = (LinearLayout)view.findViewById(R.id.sliding_menu_left_navigate_root);
                
        menuItem.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                leftMenu.showContent(false);
                // The started activity receives the id and title fixed at construction under these
                // keys, with navigateToRoot always true.
                Bundle b = new Bundle();
                b.putLong("id", id);
                b.putString("title", title);
                b.putBoolean("navigateToRoot", true);
                ActivityStarter.start(context, ActivityStarter.NAVIGATE_ACTIVITY, b);
            }
        });
        return view;
    }
}
