/*
 * Binds a list of Announcement objects to rows of the list_item_announcement layout for a
 * ListView. The constructor copies the given list, or starts empty on null. getView fills each
 * row's title, date and tag, bolds the title of unread items, and applies branding colors and the
 * list icon read from the hosting activity's preferences. Recycled rows reuse their looked-up
 * TextViews through a ViewHolder stored as the view's tag.
 */
package nl.ixmeno.inceptionmms.fragments;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.ixmeno.inceptionmms.IconLoader;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.activities.InceptionBaseActivity;
import nl.ixmeno.inceptionmms.models.Announcement;
import nl.ixmeno.inceptionmms.models.BrandingEnum;

public final class AnnouncementAdapter extends BaseAdapter {

    /**
     * Private copy of the caller's list, so later changes to that list do not change what the
     * adapter reports; it is never null.
     */
    private ArrayList<Announcement> items;
    /**
     * getView casts this to InceptionBaseActivity, so it must be one.
     */
    private Activity context;

    public AnnouncementAdapter(final Activity context, final List<Announcement> announcements) {
        this.context = context;
        if (announcements != null) {
            this.items = new ArrayList<Announcement>(announcements);
        } else {
            this.items = new ArrayList<Announcement>();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Announcement getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the announcement's own id rather than the position, so list click callbacks
        // receive that id.
        return getItem(i).getId();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        final InceptionPreferences prefs = ((InceptionBaseActivity) context).getAppPreferences();
        ViewHolder holder;

        // A row is inflated only when the ListView offers no recycled view; otherwise the holder
        // saved on the recycled view is reused, which skips the findViewById calls.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            view = inflater.inflate(R.layout.list_item_announcement, null);

            holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.title_textview);
            holder.date = (TextView) view.findViewById(R.id.date_textview);
            holder.tag = (TextView) view.findViewById(R.id.tag_textview);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Set background highlighting
        final StateListDrawable stateListDrawable = new StateListDrawable();
        String colorkey = prefs.getBranding(BrandingEnum.LIST_TAP_ACTION_BACKGROUND_COLOR);

        // Only the pressed state gets a drawable, so an unpressed row gets no background from it.
        stateListDrawable.addState(
                new int[]{android.R.attr.state_pressed},
                new ColorDrawable(InceptionBaseActivity.colorValue(colorkey))
        );

        //noinspection deprecation
        view.setBackgroundDrawable(stateListDrawable);

        holder.title.setText(this.items.get(position).getTitle());
        holder.date.setText(this.items.get(position).getFormattedDate());
        holder.tag.setText(this.items.get(position).getTag());

        // Unread announcements are bold
        if (this.items.get(position).getUnread()) {
            // Both branches are needed because rows are recycled: without the NORMAL reset, a read
            // announcement could keep the bold of an unread one shown earlier in the same view.
            // Typeface.create with NORMAL derives a non-bold typeface from the current one.
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
        } else {
            holder.title.setTypeface(Typeface.create(holder.title.getTypeface(), Typeface.NORMAL));
        }

        // Assign arrow icon
        ImageView list_tap_action_icon = (ImageView) view.findViewById(R.id.arrow_image);
        String iconloader_icon_pack_id = prefs.getBranding(BrandingEnum.ICONPACK_LIST);

        // The arrow image changes only when the icon-pack value uses a scheme IconLoader supports
        // and loading returns a bitmap; otherwise the layout's own image stays.
        if (IconLoader.isSupportedScheme(iconloader_icon_pack_id)) {
            Bitmap icon = IconLoader.loadIcon(context, iconloader_icon_pack_id, IconLoader.UIIcon.LIST_ICON);
            if (icon != null) list_tap_action_icon.setImageBitmap(icon);
        }

        // Tag text color
        colorkey = prefs.getBranding(BrandingEnum.LIST_TAG1_TEXT_COLOR);
        // An empty branding value leaves the layout's color as it is.
        if (!colorkey.isEmpty()) holder.tag.setTextColor(InceptionBaseActivity.colorValue(colorkey));

        // Date text color
        colorkey = prefs.getBranding(BrandingEnum.LIST_TAG2_TEXT_COLOR);
        if (!colorkey.isEmpty()) holder.date.setTextColor(InceptionBaseActivity.colorValue(colorkey));

        // Title color, with a separate color while pressed
        colorkey = prefs.getBranding(BrandingEnum.PRIMARY_TEXT_COLOR);
        if (!colorkey.isEmpty()) {
            int primarytext = InceptionBaseActivity.colorValue(colorkey);
            colorkey = prefs.getBranding(BrandingEnum.LIST_TAP_ACTION_TEXT_COLOR);
            int tap_action_text = InceptionBaseActivity.colorValue(colorkey);

            // A ColorStateList picks the first state set that matches, so pressed is listed before
            // enabled; a pressed, enabled title therefore gets the tap-action color.
            final ColorStateList titleColor = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed}, // pressed
                            new int[]{android.R.attr.state_enabled} // default
                    },
                    new int[]{tap_action_text, primarytext}
            );

            holder.title.setTextColor(titleColor);
        }

        return view;
    }

    static class ViewHolder {
        TextView title;
        TextView date;
        TextView tag;
    }
}
