/*
 * Binds DocumentNavigateItem objects to rows of the list_item_documents layout, each with a title,
 * two optional tags and an open button. getView fills each row, applies branding colors and the
 * list icon from the hosting activity's preferences, and wires the button to
 * onDocumentListItemClick. That method packs the item's id, title and type into a Bundle. It then
 * starts either the URL document activity or the activity ActivityStarter chooses for the document
 * type. clear and setItems replace the data, and the context must be an InceptionBaseActivity
 * because getView casts it.
 */
package nl.ixmeno.inceptionmms.fragments;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.IconLoader;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.activities.InceptionBaseActivity;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.DocumentNavigateItem;

/**
 * Fill list views with documents
 */
public final class DocumentsListAdapter extends BaseAdapter {

    private static final String TAG = "DocumentsListAdapter";
    // The list of items that this adapter renders
    private ArrayList<DocumentNavigateItem> items;
    // Definition of the context this list applies to
    private Activity context;

    /**
     * Copies the given list so the caller's later changes are not seen; null becomes an empty
     * list, so items is never null.
     */
    public DocumentsListAdapter(final Activity context, final List<DocumentNavigateItem> data) {
        this.context = context;
        if (data != null) {
            this.items = new ArrayList<DocumentNavigateItem>(data);
        }
        else {
            this.items = new ArrayList<DocumentNavigateItem>();
        }
    }

    /**
     * Clear the list of items but keep the context.
     */
    public void clear() {
        // Neither clear nor setItems notifies the ListView; the caller must call
        // notifyDataSetChanged for the rows to refresh.
        this.items.clear();
    }

    /**
     * Set the list of items to use.
     * @param values
     */
    public void setItems(final List<DocumentNavigateItem> values)
    {
        this.items = null; // dereference existing list
        if(values != null) {
            this.items = new ArrayList<DocumentNavigateItem>(values);
        } else {
            this.items = new ArrayList<DocumentNavigateItem>();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id. The document id travels on the button tag and in the click
        // bundle instead.
        return i;
    }

    @Override
    public View getView(final int currPosition, final View convertView, final android.view.ViewGroup parent) {
        View view = convertView;

        final InceptionPreferences prefs = ((InceptionBaseActivity) context).getAppPreferences();
        ViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_documents, null);
            holder = new ViewHolder();

            holder.txtTitle = (TextView) view.findViewById(R.id.title);
            holder.tag1 = (TextView) view.findViewById(R.id.tag1);
            holder.tag2 = (TextView) view.findViewById(R.id.tag2);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // Background color of 'tapped' row
        final StateListDrawable stateListDrawable = new StateListDrawable();
        String colorkey = prefs.getBranding(BrandingEnum.LIST_TAP_ACTION_BACKGROUND_COLOR);

        // Only the pressed state gets a drawable, so unpressed rows get no background from it.
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(InceptionBaseActivity.colorValue(colorkey)));

        //noinspection deprecation
        view.setBackgroundDrawable(stateListDrawable);

        holder.txtTitle.setText(items.get(currPosition).getTitle());

        // A null tag empties the view, which may hold the text of a recycled row.
        if (items.get(currPosition).getLeftTag() != null) {
             holder.tag1.setText(items.get(currPosition).getLeftTag());
        } else {
            holder.tag1.setText("");
        }

        if (items.get(currPosition).getRightTag() != null) {
            holder.tag2.setText(items.get(currPosition).getRightTag());
        } else {
            holder.tag2.setText("");
        }

        Button openDocButton = (Button) view.findViewById(R.id.open_document_button);
        // Stores the document id on the button; the click handler below works from the item
        // itself.
        openDocButton.setTag(items.get(currPosition).getId());

        // Set the list decoration
        String iconloader_icon_pack_id = prefs.getBranding(BrandingEnum.ICONPACK_LIST);
        // The button background is replaced only when the icon-pack scheme is supported and a
        // bitmap loads; otherwise the layout's background stays.
        if (IconLoader.isSupportedScheme(iconloader_icon_pack_id)) {
            Bitmap icon = IconLoader.loadIcon(context, iconloader_icon_pack_id, IconLoader.UIIcon.LIST_ICON);
            if (icon != null) {
                // setBackground is not available on older API levels
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    openDocButton.setBackground(new BitmapDrawable(icon));
                } else {
                    openDocButton.setBackgroundDrawable(new BitmapDrawable(icon));
                }
            }
        }

        // A new listener is set on every bind, so a recycled button points at its current
        // position. It reads items when clicked, so it uses whichever list is current at that
        // moment.
        openDocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDocumentListItemClick(items.get(currPosition));
            }
        });

        // Tag1 text color
        colorkey = prefs.getBranding(BrandingEnum.LIST_TAG1_TEXT_COLOR);
        if (!colorkey.isEmpty()) holder.tag1.setTextColor(InceptionBaseActivity.colorValue(colorkey));

        // Tag2 text color
        colorkey = prefs.getBranding(BrandingEnum.LIST_TAG2_TEXT_COLOR);
        if (!colorkey.isEmpty()) holder.tag2.setTextColor(InceptionBaseActivity.colorValue(colorkey));

        // Title color, with a separate color while pressed
        colorkey = prefs.getBranding(BrandingEnum.PRIMARY_TEXT_COLOR);
        if (!colorkey.isEmpty()) {
            int primarytext = InceptionBaseActivity.colorValue(colorkey);
            colorkey = prefs.getBranding(BrandingEnum.LIST_TAP_ACTION_TEXT_COLOR);
            int tap_action_text = InceptionBaseActivity.colorValue(colorkey);

            // The first matching state wins, so pressed comes before enabled and gives the
            // tap-action color while the row is held.
            final ColorStateList titleColor = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed}, // pressed
                            new int[]{android.R.attr.state_enabled} // default
                    },
                    new int[] {tap_action_text, primarytext}
            );

            holder.txtTitle.setTextColor(titleColor);
        }

        return view;
    }
    
    static class ViewHolder {
        TextView txtTitle;
        TextView tag1;
        TextView tag2;
    }

    /**
     * Event handled when a document icon is clicked
     * @param navigateItem
     */
    public void onDocumentListItemClick(DocumentNavigateItem navigateItem)
    {
        Log.i(TAG, String.format("Firing item click on document list adapter for doc %d", navigateItem.getId()));

        Bundle bundle = new Bundle();
        bundle.putLong("id", navigateItem.getId());
        bundle.putString("title", navigateItem.getTitle());
        // The type is sent as its key string, while the type object itself picks the activity for
        // items that are not URLs.
        bundle.putString("type", navigateItem.getType().key());

        // For example, a URL item gets the bundle keys id, title, type and url and goes to
        // DOCUMENT_URL_ACTIVITY; any other item gets only the first three.
        if (navigateItem.isUrl()) {
            // URL documents pass their URL along
            bundle.putString("url", navigateItem.getUrl());
            ActivityStarter.start(context, ActivityStarter.DOCUMENT_URL_ACTIVITY, bundle);
        } else {
            ActivityStarter.startDocumentActivity(navigateItem.getType(), context, bundle);
        }
    }
}
