/*
 * Shows one kind of document list, chosen by a string list type, and loads it off the UI thread
 * through the inner GetData AsyncTask. The host sets the list type and related fields through the
 * setters. onActivityCreated restores the saved fields, then setupView applies branding colours,
 * wires the row listeners and calls showData, which sets the header title and starts a fresh task.
 * GetData reads the fragment's fields in the background, keeps its DataManager in the shared
 * manager field, and onPostExecute branches on that manager's last error to fill the list, return
 * to login, propose offline mode or show a toast. The host activity must be an
 * InceptionBaseActivity, because it is cast to that type.
 */
package nl.ixmeno.inceptionmms.fragments;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.DataManager;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.activities.InceptionBaseActivity;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.DocumentNavigateItem;
import nl.ixmeno.inceptionmms.utils.DimensionUtils;

public final class DocumentsListFragment extends Fragment {

    private static final String TAG = "DocumentsListFragment";

    /**
     * Picks both the header title and the DataManager query: "last_viewed", "recently_published",
     * "favorite", "must_read", "navigate", "search" or "offline". It must be non-null when
     * showData runs, since equals is called on it. Any other value starts no task and leaves the
     * loading view showing.
     */
    private String listType;

    /**
     * Used only by the "navigate" list as its header text; null shows an empty title.
     */
    private String title;

    /**
     * Query for "search" lists, and optional filter for "offline" lists, where a non-empty value
     * also switches the title to a search-results title.
     */
    private String searchKeyword;

    /**
     * Assigned in doInBackground and read in onPostExecute to get the last error of the request
     * that just ran.
     */
    private DataManager manager;

    /**
     * Parent whose children the "navigate" list loads; 0 also hides the header.
     */
    private long documentParentId;

    private ListView listView;

    /**
     * When true, onPreExecute skips asking the activity about offline mode and never cancels the
     * task.
     */
    private boolean offline;

    /**
     * Passed to the offline query, forwarded to opened items, and when true suppresses the
     * offline-mode proposal and selects the offline-specific error toast.
     */
    private boolean forceLocal;

    private View loading;

    /**
     * Current loader; showData replaces it on each load, and onDestroy cancels it if it is still
     * running.
     */
    private GetData data;

    private RelativeLayout header;

    private View rootView;

    private InceptionPreferences preferences;

    /**
     * X coordinate of the latest touch on the list, written by the touch listener and read by the
     * click listener that follows it to detect a tap on the row's arrow area.
     */
    private int listViewTouchPositionX;

    private TextView txtTitle;

    /**
     * Creates the fragment together with its data loading task.
     */
    public DocumentsListFragment() {
        super();
        // Created here so onDestroy always has a task whose status it can check, even if showData
        // never ran.
        this.data = new GetData();
    }

    /**
     * @param offline If you want to the app to work offline or not
     */
    public void setOfflineMode(boolean offline) {
        this.offline = offline;
    }

    /**
     * @param forceLocal Whether to show only locally available documents in the list view.
     */
    public void setForceLocal(boolean forceLocal) {
        this.forceLocal = forceLocal;
    }

    public String getListType() {
        return this.listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getSearchKeyword() {
        return this.searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setDocumentParentId(long id) {
        this.documentParentId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setArguments(Bundle arguments) {
        // Only passes through; the arguments bundle is not read anywhere in this class.
        super.setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflating with a null parent means the layout parameters declared on the layout's root
        // element are not applied.
        rootView = inflater.inflate(
                R.layout.document_list_fragment, null);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the list type and forceLocal survive recreation; title, search keyword, parent id
        // and the offline flag are not saved.
        bundle.putString("listType", this.getListType());
        bundle.putBoolean("forceLocal", this.forceLocal);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            setListType(savedInstanceState.getString("listType"));
            this.setForceLocal(savedInstanceState.getBoolean("forceLocal"));
        }

        this.setupView();
    }

    /**
     * Set branding and define onClick behaviour for the list view.
     */
    private void setupView() {
        this.header = (RelativeLayout) rootView.findViewById(R.id.results_view);
        this.txtTitle = (TextView) rootView.findViewById(R.id.list_header_title);
        this.listView = (ListView) rootView.findViewById(R.id.listview_home);
        this.loading = rootView.findViewById(R.id.loading_home_communications);
        // Throws ClassCastException if the host is not an InceptionBaseActivity.
        this.preferences = ((InceptionBaseActivity) getActivity()).getAppPreferences();

        // An empty branding value means no override, so the layout's own colour stays.
        String dividerBgColor = this.preferences.getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
        if (!dividerBgColor.isEmpty()) {
            rootView.findViewById(R.id.header_element_line).setBackgroundColor(InceptionBaseActivity.colorValue(dividerBgColor));
        }
        String headerTextColor = this.preferences.getBranding(BrandingEnum.LIST_HEADER_TEXT_COLOR);
        if (!headerTextColor.isEmpty()) {
            this.txtTitle.setTextColor(InceptionBaseActivity.colorValue(headerTextColor));
        }
        String headerBackground = this.preferences.getBranding(BrandingEnum.LIST_HEADER_BACKGROUND_COLOR);
        // Same view as header, looked up again.
        if (!headerBackground.isEmpty()) {
            ((RelativeLayout) rootView.findViewById(R.id.results_view)).setBackgroundColor(InceptionBaseActivity.colorValue(headerBackground));
        }
        String backgroundColor = this.preferences.getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR);
        LinearLayout mainLayout = (LinearLayout) this.rootView.findViewById(R.id.document_list_fragment_main);
        if (!backgroundColor.isEmpty()) {
            mainLayout.setBackgroundColor(InceptionBaseActivity.colorValue(backgroundColor));
        }
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the list still scrolls and fires
                // item clicks; this listener only records the position.
                listViewTouchPositionX = (int) event.getX();
                return false;
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Log.i(TAG, String.format("Handling click event on document fragment for position %d", position));

                boolean onArrowTap = false;
                // The arrow area is a square at the row's right edge whose side equals the row
                // height. For a 480 px wide, 80 px high row, a touch at x 400 or more counts as an
                // arrow tap.
                if (listViewTouchPositionX >= (view.getWidth() - view.getHeight())) {
                    Log.i(TAG, "This was an arrow tap.");
                    onArrowTap = true;
                }

                DocumentNavigateItem item = (DocumentNavigateItem) listView.getAdapter()
                        .getItem(position);
                Bundle intentArguments = new Bundle();
                intentArguments.putLong("id", item.getId());
                intentArguments.putString("title", item.getTitle());
                intentArguments.putString("type", item.getType().key());

                // The flag is put in the bundle only when true, so a child screen sees it absent
                // rather than false.
                if (forceLocal) {
                    intentArguments.putBoolean("forceLocal", forceLocal);
                }

                // An opened item inherits offline mode from an offline list unless forceLocal
                // already covers it.
                if (listType.equals("offline") && !forceLocal) {
                    intentArguments.putBoolean("offline", true);
                }

                Log.i(TAG, String.format("Determine what activity to start on document list item click for doc %d with %d children.", item.getId(), item.getChildrenCount()));
                // Order matters: an item with children opens navigation unless the arrow was
                // tapped. Otherwise a URL item with a non-null URL opens in a browser, and
                // anything else opens the document activity for its type.
                if (item.getChildrenCount() > 0 && !onArrowTap) {
                    Log.i(TAG, "Starting navigate activity.");
                    ActivityStarter.start(getActivity(),
                            ActivityStarter.NAVIGATE_ACTIVITY, intentArguments);

                } else if ( item.isUrl() && item.getUrl()!= null) {
                    Log.i(TAG, "Starting browser intent to load URL doc.");
                    Uri uri = Uri.parse(item.getUrl());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Log.i(TAG, String.format("Starting document activity for type %s.", item.getType().key()));
                    ActivityStarter.startDocumentActivity(item.getType(), getActivity(),
                            intentArguments);

                }
            }
        });
        this.showData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background thread, and onPostExecute is then not
        // delivered, so a destroyed fragment's views are not touched.
        if (this.data.getStatus() == AsyncTask.Status.RUNNING) {
            this.data.cancel(true);
        }
    }

    /**
     * Load data before actually displaying it.
     */
    public void showData() {
        // The list stays hidden and the loading view visible until onPostExecute succeeds.
        listView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        if (listType.equals("last_viewed")) {
            this.txtTitle.setText(R.string.home_last_views);
            // An AsyncTask can execute only once, so each list type builds a new task each time.
            this.data = new GetData();
            this.data.execute();

        } else if (listType.equals("recently_published")) {
            this.txtTitle.setText(R.string.home_recently_published);
            this.data = new GetData();
            this.data.execute();

        } else if (listType.equals("favorite")) {
            this.txtTitle.setText(R.string.home_favorites);
            this.data = new GetData();
            this.data.execute();

        } else if (listType.equals("must_read")) {
            this.txtTitle.setText(R.string.home_must_read);
            this.data = new GetData();
            this.data.execute();

        } else if (listType.equals("navigate")) {
            // A parent id of 0 hides the header, so top-level navigation shows no title bar.
            if (this.documentParentId == 0) {
                header.setVisibility(View.GONE);
            }

            this.txtTitle.setText((this.title != null) ? this.title : "");
            this.data = new GetData();
            this.data.execute();

        } else if (listType.equals("search")) {
            this.txtTitle.setText(this.getResources()
                    .getString(R.string.search_results_for) + " '" + this.searchKeyword + "'");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.txtTitle
                    .getLayoutParams();

            // Reserves 50 dp at the right of the title; the shared layout params object is changed
            // in place, so the margin stays for later loads.
            layoutParams.setMargins(0, 0,
                    DimensionUtils.convertDpToPixel(getActivity(), 50), 0);
            this.txtTitle.setLayoutParams(layoutParams);

            // With a null or empty keyword no task starts: the loading view is hidden while the
            // list stays hidden, so the fragment shows neither.
            if (this.searchKeyword != null && this.searchKeyword.length() != 0) {
                this.data = new GetData();
                this.data.execute();
            } else {
                loading.setVisibility(View.GONE);
            }
        } else if (listType.equals("offline")) {
            if (this.searchKeyword != null && !this.searchKeyword.isEmpty()) {
                this.txtTitle.setText(this.getString(R.string.search_results_for)
                        + " '" + this.searchKeyword + "'");

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.txtTitle
                        .getLayoutParams();
                layoutParams.setMargins(0, 0,
                        DimensionUtils.convertDpToPixel(getActivity(), 50), 0);
                this.txtTitle.setLayoutParams(layoutParams);
            } else {
                this.txtTitle.setText(R.string.home_offline);
            }

            this.data = new GetData();
            this.data.execute();
        }
    }

    /**
     * Request list of document details for list view from our storage in the background.
     */
    public class GetData extends AsyncTask<Void, Integer, List<DocumentNavigateItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d(TAG, "Do we pre execute?");
            // Cancelling here does not skip doInBackground. AsyncTask still calls it, the
            // isCancelled check makes it return null, and onCancelled runs instead of
            // onPostExecute.
            if (!offline && !((InceptionBaseActivity) getActivity()).queryForOfflineMode()) {
                Log.d(TAG, "Cancel data retrieval: offline mode");
                cancel(true);
            }
        }

        @Override
        protected List<DocumentNavigateItem> doInBackground(Void... params) {
            if (!isCancelled()) {


                Log.d(TAG, "start fetching for list type:  " + listType);
                // Built from the application context, so the manager does not hold the activity
                // itself.
                manager = new DataManager(getActivity().getApplicationContext());

                if (listType.equals("last_viewed")) {
                    return manager.getLastViewed();

                } else if (listType.equals("recently_published")) {
                    return manager.getRecentlyPublished();

                } else if (listType.equals("favorite")) {
                    return manager.getFavorites();

                } else if (listType.equals("must_read")) {
                    return manager.getMustReadDocuments();

                } else if (listType.equals("navigate")) {
                    return manager.getNavigationItems(documentParentId);

                } else if (listType.equals("search")) {
                    return manager.getSearch(getSearchKeyword());

                } else if (listType.equals("offline")) {
                    return manager.getOfflineDocumentsList(searchKeyword, forceLocal);
                }
            }
            // Reached when the task was cancelled or the list type matched none of the branches.
            return null;
        }

        @Override
        protected void onPostExecute(List<DocumentNavigateItem> documents) {

            InceptionBaseActivity activity = (InceptionBaseActivity) getActivity();

            if (manager != null) {
                // Branches on the error recorded by the request that just ran; only NO_ERROR fills
                // the list.
                switch (manager.getLastError()) {
                    case INVALID_TOKEN:
                        // The host is finished before the login screen starts, so back navigation
                        // from login does not return to this list.
                        getActivity().finish();
                        ActivityStarter.startLoginActivity(getActivity());
                        break;
                    case NO_ERROR:
                        // A null result is shown as a count of "0" and is still handed to the
                        // adapter.
                        String documentCount = (documents != null) ? String.valueOf(documents.size()) : "0";
                        DocumentsListAdapter adapter = new DocumentsListAdapter(activity, documents);

                        listView.setAdapter(adapter);

                        listView.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);

                        TextView textView = (TextView) rootView.findViewById(R.id.search_results_count);
                        String textColor = preferences.getBranding(BrandingEnum.LIST_COUNT_TEXT_COLOR);
                        if (!textColor.isEmpty()) {
                            textView.setTextColor(InceptionBaseActivity.colorValue(textColor));
                        }

                        String backgroundColor = preferences.getBranding(BrandingEnum.LIST_COUNT_BACKGROUND_COLOR);
                        if (!backgroundColor.isEmpty()) {
                            int color = InceptionBaseActivity.colorValue(backgroundColor);
                            float radius = rootView.getResources().getDimension(R.dimen.header_count_corner_radius);
                            // Three identical colours give a flat fill, so the drawable mainly
                            // adds rounded corners; the eight radii are x and y for each of the
                            // four corners.
                            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {color, color, color});
                            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                            gradientDrawable.setGradientCenter(0.0f, 0.45f);
                            textView.setBackgroundDrawable(gradientDrawable);
                        }
                        textView.setText(documentCount);
                        textView.setVisibility(View.VISIBLE);
                        break;

                    case NO_RESPONSE:
                        // On NO_RESPONSE and on the default branch the list stays hidden and the
                        // loading view stays visible; only the offline proposal or the toast tells
                        // the user.
                        if (!forceLocal) {
                            activity.proposeOfflineMode();
                        }
                        break;

                    default:
                        Log.e(TAG, String.format("Unable to load documents, manager returned an expected error for this request: %s",
                                manager.getLastError().name()));
                        // The message depends on forceLocal, so local-only lists report that the
                        // documents are not available offline.
                        if (forceLocal) {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_document_list_not_available_offline),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_document_list_not_available),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
    }
}
