/*
 * Shows a document's metadata as a two-column key and value table. onCreate applies the branding
 * colours, picks the flowchart or document menu from the "type" extra and starts a
 * DocumentLoadTask when offline or when queryForOfflineMode returns true. documentLoadFinished
 * then replaces the container's contents with a new table, one row per metadata entry, and swaps
 * the loading indicator for the data container.
 */
package nl.ixmeno.inceptionmms.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.tasks.DocumentLoadTask;

/**
 * Shows metadata of an document. Creates a table from the metadata and displays
 * this.
 */
public final class DocumentMetadataActivity extends AbstractDocumentActivity {

  /**
   * Stays white when the branding text colour is empty, and otherwise takes the converted branding
   * value.
   */
  private int primaryTextColor = Color.WHITE;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.document_metadata_activity);

    String textColorVal = getAppPreferences().getBranding(BrandingEnum.PRIMARY_TEXT_COLOR);
    if (!textColorVal.isEmpty()) {
      primaryTextColor = colorValue(textColorVal);
    }

    int bgColorVal = colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR));
    findViewById(android.R.id.content).setBackgroundColor(bgColorVal);

    Bundle extrasBundle = getIntent().getExtras();
    if (extrasBundle != null) {
      offline = !getAppPreferences().isOnline();

      TextView headerTitle = (TextView) findViewById(R.id.document_header_title);
      headerTitle.setText(extrasBundle.getString("title"));
      // The colour is applied unless it is 0, which colorValue gives for an unreadable value. The
      // same rule holds for the table cells.
      if (primaryTextColor != 0) {
        headerTitle.setTextColor(primaryTextColor);
      }
      int menuType = InceptionMenu.DOCUMENT_MENU;
      // Flowchart documents use the flowchart menu, and every other type the document menu.
      if (extrasBundle.getString("type").equals("flowchart")) {
        menuType = InceptionMenu.FLOWCHART_MENU;
      }

      getSliderMenu().setOffline(offline);
      initMenu(menuType);
      initMenuRight(
              extrasBundle,
              "metadata"
      );
      initActionBar(true, false, true);
      // Show line below header element.
      String lineColor = getAppPreferences().getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
      if (!lineColor.isEmpty()) {
        findViewById(R.id.header_element_line).setBackgroundColor(colorValue(lineColor));
      }
      if (offline || queryForOfflineMode()) {
        // The id extra is passed as read, so a missing id arrives as 0.
        new DocumentLoadTask(
            this,
            extrasBundle.getBoolean("forceLocal", false)
        ).execute(extrasBundle.getLong("id"));
      }
    }
  }

  @Override
  public void documentLoadFinished(Document document) {

    if (document != null) {

      if (document.isFavoriteSupported()) {
        setDocumentForRightMenu(
                document.getId(),
                document.isFavorite(),
                document.isSystemLink()
        );
      }

      FrameLayout metadataTableContainer = (FrameLayout) findViewById(
          R.id.document_metadata_table_container);
      // Earlier views are removed so a repeated load callback replaces the table instead of
      // stacking a second one.
      metadataTableContainer.removeAllViews();

      TableLayout table = new TableLayout(this);
      // Only the value column may shrink, so long values wrap while the single-line keys keep
      // their width.
      table.setColumnShrinkable(1, true);

      for (Map.Entry<String, String> entry : document.getMetadata().entrySet()) {
        TableRow tableRow = new TableRow(this);

        float defaultTextSize = getResources().getDimension(R.dimen.textSizeMedium);
        // Padding is derived from the text size in pixels; at 16px the sides get 8 and the top and
        // bottom 2, with integer truncation.
        int defaultPaddingLeftRight = (int) (defaultTextSize / 2);
        int defaultPaddingTopBottom = (int) (defaultTextSize / 8);

        LinearLayout metaKeyLayout = new LinearLayout(this);
        TextView metaKey = new TextView(this);
        metaKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        metaKey.setText(entry.getKey());
        metaKey.setLines(1);
        metaKey
            .setPadding(0, defaultPaddingTopBottom, defaultPaddingLeftRight, defaultPaddingTopBottom);
        metaKeyLayout.addView(metaKey);
        tableRow.addView(metaKeyLayout);

        TextView metaValue = new TextView(this);
        metaValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        metaValue.setText(entry.getValue());
        metaValue
            .setPadding(defaultPaddingLeftRight, defaultPaddingTopBottom, 0, defaultPaddingTopBottom);
        tableRow.addView(metaValue);

        // A colour of 0 leaves both cells with their default text colour.
        if (primaryTextColor != 0) {
          metaKey.setTextColor(primaryTextColor);
          metaValue.setTextColor(primaryTextColor);
        }

        table.addView(tableRow);
      }

      metadataTableContainer.addView(table);
      // The data container is shown only once the whole table has been added.
      findViewById(R.id.data_container).setVisibility(View.VISIBLE);
      findViewById(R.id.data_loading).setVisibility(View.GONE);
    }
  }

}
