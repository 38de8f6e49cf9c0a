package nl.ixmeno.inceptionmms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.models.DocumentTypeEnum;

/**
 * Class responsible for starting activities. Can be used to start activities from any activity context.
 *
 */
public abstract class ActivityStarter {

    public static final String TAG = "ActivityStarter";

    /**
     * These are intent action strings, not class names. Each target activity must declare the
     * matching action in its intent filter, or startActivity throws ActivityNotFoundException.
     */
    public static final String LIVE_OFFLINE_ACTIVITY = "nl.ixmeno.inceptionmms.activities.LIVEOFFLINEACTIVITY";
    public static final String INCEPTION_MAIN_ACTIVITY = "nl.ixmeno.inceptionmms.activities.INCEPTIONMAINACTIVITY";
    public static final String ABOUT_ACTIVITY = "nl.ixmeno.inceptionmms.activities.ABOUTACTIVITY";
    public static final String OFFLINE_ACTIVITY = "nl.ixmeno.inceptionmms.activities.OFFLINEACTIVITY";
    public static final String LANGUAGE_SETTING_ACTIVITY = "nl.ixmeno.inceptionmms.activities.LANGUAGESETTINGACTIVITY";
    public static final String LOGIN_ACTIVITY = "nl.ixmeno.inceptionmms.activities.LOGINACTIVITY";
    public static final String SEARCH_ACTIVITY = "nl.ixmeno.inceptionmms.activities.SEARCHACTIVITY";
    public static final String ANNOUNCEMENT_ACTIVITY = "nl.ixmeno.inceptionmms.activities.ANNOUNCEMENTACTIVITY";
    public static final String NAVIGATE_ACTIVITY = "nl.ixmeno.inceptionmms.activities.NAVIGATEACTIVITY";
    public static final String DOCUMENT_METADATA_ACTIVITY = "nl.ixmeno.inceptionmms.activities.DOCUMENTMETADATAACTIVITY";
    public static final String HTML_DOCUMENT_DETAILS_ACTIVITY = "nl.ixmeno.inceptionmms.activities.HTMLDOCUMENTDETAILSACTIVITY";
    public static final String FLOWCHART_DETAILS_ACTIVITY = "nl.ixmeno.inceptionmms.activities.FLOWCHARTDETAILSACTIVITY";
    public static final String FLOWCHART_OBJECTIVE_ACTIVITY = "nl.ixmeno.inceptionmms.activities.FLOWCHARTOBJECTIVEACTIVITY";
    public static final String FLOWCHART_NODE_ACTIVITY = "nl.ixmeno.inceptionmms.activities.FLOWCHARTNODEACTIVITY";
    public static final String ATTACHMENT_DETAILS_ACTIVITY = "nl.ixmeno.inceptionmms.activities.ATTACHMENTDETAILSACTIVITY";
    public static final String DOCUMENT_URL_ACTIVITY = "nl.ixmeno.inceptionmms.activities.DOCUMENTURLACTIVITY";

    /**
     * Starts an activity using a given parent and target context.
     *
     * @param activity The parent activity that is launching the target activity.
     * @param intent   The target activity.
     */
    public static void start(final Activity activity, final String intent) {
        start(activity, intent, null);
    }


    /**
     * Starts an activity using a given parent and target context.
     *
     * @param activity The parent activity that is launching the target activity.
     * @param intent   The target activity.
     * @param extras   Optional bundle with activity extras.
     */
    public static void start(final Activity activity, final String intent, final Bundle extras) {
        // Resource id 0 for both arguments means no enter or exit animation.
        activity.overridePendingTransition(0, 0);
        // The action string makes this an implicit intent, so the system resolves the target
        // activity.
        Intent newIntent = new Intent(intent);
        if (extras != null) {
            newIntent.putExtras(extras);
        }
        // setFlags replaces all flags. NO_ANIMATION together with the zero transition suppresses
        // the switch animation.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(newIntent);

        Log.i(TAG, String.format("Starting activity with intent %s", intent));
    }

    /**
     * Starts an activity using a given parent and target context after a set delay.
     *
     * @param activity The parent activity that is launching the target activity.
     * @param intent   The target activity.
     * @param delay    The delay before the activity is launched (in millis).
     */
    public static void startActivityWithDelay(final Activity activity, final String intent, final Bundle extras, final int delay) {
        // The no-argument Handler binds to the calling thread's Looper. This method must be called
        // from a thread that has one, normally the main thread; otherwise the constructor throws.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.overridePendingTransition(0, 0);
                Intent newIntent = new Intent(intent);
                if (extras != null) {
                    newIntent.putExtras(extras);
                }
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(newIntent);
            }
        }, delay);

        // Logged when the launch is scheduled, not when it happens. The runnable holds the
        // activity until the delay in milliseconds has passed.
        Log.i(TAG, String.format("Starting activity with delay for intent %s", intent));
    }

    /**
     * Starts a document activity based on the passed in document type set.
     *
     * @param documentType The type of document launched.
     * @param activity     The launching activity.
     * @param extras       Optional bundle with activity extras.
     */
    public static void startDocumentActivity(final DocumentTypeEnum documentType, final Activity activity,
                                             final Bundle extras) {
        // A null documentType throws NullPointerException from the switch. Any type other than the
        // three below only logs and starts nothing.
        switch (documentType) {
            case HTML:
                Log.i(TAG, "Starting activity for HMTL documents.");
                start(activity, HTML_DOCUMENT_DETAILS_ACTIVITY, extras);
                break;
            case FLOWCHART:
                Log.i(TAG, "Starting activity for flowchart documents.");
                start(activity, FLOWCHART_DETAILS_ACTIVITY, extras);
                break;
            case ATTACHED:
                Log.i(TAG, "Starting activity for attached documents.");
                start(activity, ATTACHMENT_DETAILS_ACTIVITY, extras);
                break;
            default:
                Logger.getLogger(ActivityStarter.class.getName()).log(Level.SEVERE, "Tried to load a document acticity for an unknown document type.");
        }
    }

    /**
     * Starts the login activity from a given context.
     *
     * @param activity The parent activity.
     */
    public static void startLoginActivity(final Activity activity) {
        Log.i(TAG, "Starting login activity from shortcut.");
        // Uses startClearingTop so the login screen becomes the only activity in its task.
        startClearingTop(activity, ActivityStarter.LOGIN_ACTIVITY, null);
    }

    /**
     * Starts an activity in a new task, clearing the existing task.
     */
    public static void startClearingTop(final Activity activity, final String intent, final Bundle extras) {
        activity.overridePendingTransition(0, 0);
        Intent newIntent = new Intent(intent);
        if (extras != null) {
            newIntent.putExtras(extras);
        }
        // CLEAR_TASK only takes effect together with NEW_TASK. It finishes every activity already
        // in the task before the new one starts, so Back cannot return to them.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // addFlags, not setFlags, so the two task flags set above are kept.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(newIntent);
    }
}
