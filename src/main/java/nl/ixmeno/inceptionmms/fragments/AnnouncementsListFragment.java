/*
 * Shows a header, a loading indicator and a list of announcements that are loaded off the main
 * thread. Once the activity exists, setupView finds the views, applies branding colors from the
 * activity's preferences and starts LoadAnnouncementsTask, which onDestroy cancels if it is still
 * running. The task first asks the activity whether to go on in offline mode, then fetches
 * announcements through a DataManager in the background. Back on the main thread it branches on
 * the manager's last error: it sends the user to login, fills the list and a count badge, or shows
 * an error toast. Tapping a row opens the announcement activity.
 */
package nl.ixmeno.inceptionmms.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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
import nl.ixmeno.inceptionmms.models.Announcement;
import nl.ixmeno.inceptionmms.models.BrandingEnum;

/**
 * Fragment listing the most recent announcements
 */
public final class AnnouncementsListFragment extends Fragment {

    // Constants
    private static final String TAG = "AnnouncementsListFrag";

    // Views
    private View mainContainer;
    private ListView listView;
    private View loading;
    private TextView txtTitle;

    // Private vars
    private InceptionPreferences preferences;
    private LoadAnnouncementsTask loadingTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because setupView and the task look up views inside it later.
        mainContainer = inflater.inflate(R.layout.document_list_fragment, null);
        return mainContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mainContainer is already set when setupView searches it.
        setupView();
    }

    private void setupView() {
        txtTitle = (TextView) mainContainer.findViewById(R.id.list_header_title);
        listView = (ListView) mainContainer.findViewById(R.id.listview_home);
        loading = mainContainer.findViewById(R.id.loading_home_communications);

        txtTitle.setText(R.string.home_25_most_recent);
        preferences = ((InceptionBaseActivity) getActivity()).getAppPreferences();

        String colorkey = preferences.getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
        // Each branding value is applied only when it is non-empty; otherwise the layout's default
        // stays.
        if (!colorkey.isEmpty()) mainContainer.findViewById(R.id.header_element_line).setBackgroundColor(InceptionBaseActivity.colorValue(colorkey));
        
        colorkey = preferences.getBranding(BrandingEnum.LIST_HEADER_TEXT_COLOR);
        if (!colorkey.isEmpty()) txtTitle.setTextColor(InceptionBaseActivity.colorValue(colorkey));
        
        colorkey = preferences.getBranding(BrandingEnum.LIST_HEADER_BACKGROUND_COLOR);
        if (!colorkey.isEmpty()) {
            RelativeLayout layout = (RelativeLayout) mainContainer.findViewById(R.id.results_view);
            layout.setBackgroundColor(InceptionBaseActivity.colorValue(colorkey));
        }
        
        colorkey = preferences.getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR);

        LinearLayout background = (LinearLayout) mainContainer.findViewById(R.id.document_list_fragment_main);
        if (!colorkey.isEmpty()) background.setBackgroundColor(InceptionBaseActivity.colorValue(colorkey));

        // Stored so onDestroy can check and cancel it.
        loadingTask = new LoadAnnouncementsTask();
        loadingTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled. cancel(true) may interrupt the worker thread, and a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute.
        if (loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
        }
    }

    public class LoadAnnouncementsTask extends AsyncTask<Void, Void, List<Announcement>> {

        /**
         * Created in doInBackground and read in onPostExecute for getLastError, so the result
         * branch relies on the background step having run.
         */
        private DataManager manager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground. If the activity says not to continue,
            // the task cancels itself, doInBackground returns null at once, and onPostExecute is
            // skipped.
            InceptionBaseActivity activity = (InceptionBaseActivity) getActivity();
            boolean shouldContinue = activity.queryForOfflineMode();
            if (!shouldContinue) cancel(true);
        }

        @Override
        protected List<Announcement> doInBackground(Void... voids) {
            if (isCancelled()) return null;

            // Runs on a worker thread; the returned list, or null, is handed to onPostExecute.
            manager = new DataManager(getActivity().getApplicationContext());
            return manager.getAnnouncements();
        }

        @Override
        protected void onPostExecute(List<Announcement> announcements) {
            super.onPostExecute(announcements);
            // The manager's last error decides the outcome, not whether the list is null.
            switch (manager.getLastError()) {
                case INVALID_TOKEN:
                    // finish() only schedules the end of the activity, so getActivity() still
                    // returns it for starting the login screen.
                    getActivity().finish();
                    ActivityStarter.startLoginActivity(getActivity());
                    break;
                case NO_RESPONSE:
                    Toast.makeText(
                            getActivity().getApplicationContext(),
                            getString(R.string.announcements_unavailable_error),
                            Toast.LENGTH_SHORT
                    ).show();
                    // Falls through: the (possibly empty) list is still shown
                case NO_ERROR:
                    // A null result shows a count of "0", and the adapter turns null into an empty
                    // list.
                    final String count = (announcements != null ? String.valueOf(announcements.size()) : "0");
                    listView.setAdapter(new AnnouncementAdapter(getActivity(), announcements));
                    listView.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                    TextView countTextView = ((TextView) mainContainer.findViewById(R.id.search_results_count));
                    String colorkey = preferences.getBranding(BrandingEnum.LIST_COUNT_TEXT_COLOR);
                    if (!colorkey.isEmpty()) countTextView.setTextColor(InceptionBaseActivity.colorValue(colorkey));

                    colorkey = preferences.getBranding(BrandingEnum.LIST_COUNT_BACKGROUND_COLOR);
                    if (!colorkey.isEmpty()) {
                        int background = InceptionBaseActivity.colorValue(colorkey);
                        float radius = mainContainer.getResources().getDimension(R.dimen.header_count_corner_radius);

                        // All three gradient colors are the same, so the drawable is a flat fill
                        // of the branding color with rounded corners.
                        GradientDrawable gd = new GradientDrawable(
                                GradientDrawable.Orientation.TL_BR,
                                new int[]{background, background, background});
                        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        // Eight values, an x and a y radius for each of the four corners, all set
                        // to the header_count_corner_radius dimension.
                        gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                        gd.setGradientCenter(0f, 0.45f);
                        countTextView.setBackgroundDrawable(gd);
                    }
                    countTextView.setText(count);
                    countTextView.setVisibility(View.VISIBLE);

                    // Item click
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Remove bold from item
                            TextView title = (TextView) view.findViewById(R.id.title_textview);
                            title.setTypeface(Typeface.create(title.getTypeface(), Typeface.NORMAL));
                            // The adapter is the AnnouncementAdapter set above, so the cast holds
                            // and position indexes its copied list.
                            Announcement selectedAnnouncement = (Announcement) listView.getAdapter().getItem(position);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", selectedAnnouncement.getTitle());
                            bundle.putString("description", selectedAnnouncement.getDescription());
                            bundle.putLong("id", selectedAnnouncement.getId());
                            // The announcement activity receives title, description and id as
                            // intent extras.
                            Intent intent = new Intent(ActivityStarter.ANNOUNCEMENT_ACTIVITY);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    break;
                default:
                    // Any other error logs the error name and shows a long toast. It does not
                    // change the visibility of the list or the loading view.
                    Log.e(TAG, String.format("Unable to load announcements, manager returned an expected error for this request: %s", manager.getLastError().name()));
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_announcements_list_not_available), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
