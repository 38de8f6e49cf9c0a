package nl.ixmeno.inceptionmms;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.models.Announcement;
import nl.ixmeno.inceptionmms.models.ApiErrorCodeEnum;
import nl.ixmeno.inceptionmms.models.Attachment;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.models.DocumentNavigateItem;
import nl.ixmeno.inceptionmms.models.DocumentTypeEnum;
import nl.ixmeno.inceptionmms.models.Flowchart;
import nl.ixmeno.inceptionmms.models.FlowchartShape;
import nl.ixmeno.inceptionmms.models.Point;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.services.BadgeService;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for managing all calls done towards Inception-side API.
 */
public final class DataManager {

    // URL to get the announcement.
    private static final String announcementUrl = "/mobile/announcement";
    // URL to get the announcements.
    private static final String announcementsUrl = "/mobile/announcements";
    // URL to toggle favorite.
    private static final String toggleFavoriteUrl = "/mobile/togglefavorite";
    // URL to mark a document as read.
    private static final String markAsReadUrl = "/mobile/addreadreceipt";
    // URL used to load the Recently Published documents.
    private static final String recentlyPublishedUrl = "/mobile/mrp";
    // URL used to load LastViewed documents.
    private static final String lastViewedUrl = "/mobile/lastviewed";
    // URL used to load contents of a document.
    private static final String documentUrl = "/mobile/document";
    // URL used to load contents of navigation view.
    private static final String navigateUrl = "/mobile/navigate";
    // URL used to login.
    private static final String loginUrl = "/mobile/login";
    // URL used to logout.
    private static final String logoutUrl = "/mobile/logout";
    // URL for managing device.
    private static final String registerDeviceUrl = "/mobile/device/register";
    // URL for managing device.
    private static final String unregisterDeviceUrl = "/mobile/device/unregister";
    // URL for search.
    private static final String searchUrl = "/mobile/search";
    // URL for offline.
    private static final String offlineUrl = "/mobile/offlineavailable";
    // URL for preferences.
    private static final String preferencesUrl = "/mobile/preferences";
    // URL for favorites.
    private static final String favoritesUrl = "/mobile/favorites";
    // URL for must-reads.
    private static final String mustReadUrl = "/mobile/readreceipts";
    
    // Timeout that can be set for connections with the server (HTTP Connection and Socket).
    private static final int connectionTimeout = 16000;
    // Timeout for the socket to terminate a connection.
    private static final int socketTimeout = 16000;
    
    // The URL of the server Instance, loaded from preferences or passed on initialization.
    private String serverBaseUrl;
    
    // Instance of the storage manager for accessing storage (file system).
    private StorageManager storage;
    
    // Instance of the preferences manager for accessing (Shared) Preferences.
    private InceptionPreferences preferences;

    /**
     * Set to NO_ERROR at the start of each public call, so it only describes the most recent call
     * on this instance.
     */
    private ApiErrorCodeEnum lastError;

    // Default HTTP parameters to be applied to each request. 
    private HttpParams parameters;

    // Application Context.
    private Context applicationContext;

    // Log/Debug TAG.
    private static final String TAG = "ApiManager";

    /**
     * Uses the stored SERVER_BASE_URL when online.
     */
    public DataManager(Context context) {
        this(context, null);
    }
   
    /**
     * Creates a new DataManager for the given URL.
     * @param serverBaseUrl
     * The base URL towards which API calls will be directed, usually containing the server address.
     * If NULL is given, the preferences value will be used.
     */
    public DataManager(Context context, String serverBaseUrl) {
        if (context == null) {
            throw new IllegalArgumentException("Application context cannot be null.");
        }
        applicationContext = context;
        storage = new StorageManager(applicationContext);
        preferences = new InceptionPreferences(applicationContext);

        // Load the Server URL from Preferences.
        if (!preferences.isOnline() || (serverBaseUrl != null && !serverBaseUrl.isEmpty())) {
            String oldServerBaseUrl = preferences.getPreference(PreferencesEnum.SERVER_BASE_URL);
            // Moving to a different server while online drops the stored device id, so the device
            // is registered again on the new server. A device id from one server is never sent to
            // another.
            if (preferences.isOnline() && oldServerBaseUrl != null && !oldServerBaseUrl.equals(serverBaseUrl)) {
                preferences.removePreference(PreferencesEnum.DEVICE);
            }
            this.serverBaseUrl = serverBaseUrl;
        } else {
            this.serverBaseUrl = preferences.getPreference(PreferencesEnum.SERVER_BASE_URL);
            if (this.serverBaseUrl.isEmpty()) {
                throw new IllegalArgumentException("No valid API url could be found.");
            }
        }
        // Only a non-null URL can be trimmed. The stored preference is not trimmed in place.
        if (this.serverBaseUrl != null) {
            this.serverBaseUrl = this.serverBaseUrl.trim();
        }
        // Setup default HTTP parameters to be used for all requests.
        parameters = new BasicHttpParams();
        // 16000 ms, so both connecting and each wait for data are capped at 16 s.
        HttpConnectionParams.setConnectionTimeout(parameters, connectionTimeout);
        HttpConnectionParams.setSoTimeout(parameters, socketTimeout);
    }

    /**
     * Returns the last error that occurred during server communication, if any.
     *
     * @return The last error status.
     */
    public ApiErrorCodeEnum getLastError() {
        return lastError;
    }

    /**
     * States whether the last call finished with an error or not.
     *
     * @return True if the last call finished with an error.
     */
    public boolean finishedWithError() {
        // null, before any call has run, counts as no error.
        return lastError != null && lastError != ApiErrorCodeEnum.NO_ERROR;
    }
    
    /**
     * Will use the profided URL and JSON Object with the location, sending the object
     * as a POST request to the server and getting the response as a string.
     *
     * @param location      Location URL towards which the given JSON Object will be sent.
     * @param json          The JSON Object representing a request.
     *
     * @return              The server's response to the request, as a String object.
     */
    private String doPost(String location, String json) {
        // The URL is recorded before the request, so a crash report carries the last endpoint
        // used.
        Crashlytics.setString("url", serverBaseUrl + location);
        
        // Each call builds a new client on the shared timeout parameters, and shuts its
        // connections down when the call is done.
        HttpClient httpClient = new DefaultHttpClient(parameters);
        HttpPost httpPost;
        try {
            // A malformed base URL makes the HttpPost constructor throw before anything is sent.
            httpPost = new HttpPost(serverBaseUrl + location);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "Invalid Server URL", ex);
            lastError = ApiErrorCodeEnum.UNKNOWN;
            return null;
        }
        
        // The payload is not logged, as it may contain credentials and tokens.
        Log.i(TAG, String.format("Doing POST request for URL %s%s", serverBaseUrl, location));
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");
        // BasicResponseHandler returns the body only for 2xx statuses. For a status of 300 or more
        // it throws HttpResponseException, a ClientProtocolException, so those calls end as
        // UNKNOWN below.
        BasicResponseHandler response = new BasicResponseHandler();
        try {
            StringEntity entity = new StringEntity(json);
            httpPost.setEntity(entity);
            return httpClient.execute(httpPost, response);
        } catch (ClientProtocolException ex) {
        	lastError = ApiErrorCodeEnum.UNKNOWN;
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "HTTP protocol error caused API request to fail.", ex);
        } catch (IOException ex) {
        	lastError = ApiErrorCodeEnum.NO_RESPONSE;
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "IO problem on API access, check server.", ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "Invalid API call.", ex);
            lastError = ApiErrorCodeEnum.NO_RESPONSE;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Will parse the server's response for error codes and return null if any found,
     * otherwise will return the objects itself ready for parsing.
     *
     * @param response      The server's JSON Object response to be parsed.
     *
     * @return              The parsed object, if valid, or null otherwise.
     */
    private JSONObject getResponse(String response) {
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                // An "error" key holding JSON null counts as success.
                if (jsonResponse.has("error") && !jsonResponse.get("error").equals(JSONObject.NULL)) {
                    Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE,
                            String.format("API login error with message: %s.",
                            jsonResponse.getJSONObject("error").optString("message")));
                    // A missing or non-numeric "code" reads as 0 through optInt. An "error" value
                    // that is not an object makes getJSONObject throw, which ends in
                    // OUTPUT_PARSING instead.
                    lastError = ApiErrorCodeEnum.parseApiErrorCode(jsonResponse.getJSONObject("error").optInt("code"));
                } else {
                    return jsonResponse;
                }
            } catch (JSONException ex) {
                // The raw body is attached to crash reports so the output that failed to parse can
                // be seen.
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        } else {
            // A null body from doPost always ends here as NO_RESPONSE, replacing the UNKNOWN that
            // doPost sets for protocol and HTTP status failures.
            lastError = ApiErrorCodeEnum.NO_RESPONSE;
        }
        return null;
    }

    public void logout() {
        String response = null;
        lastError = ApiErrorCodeEnum.NO_ERROR;
        try {
            JSONObject token = new JSONObject();
            token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));
            token.put("device", preferences.getIntPreference(PreferencesEnum.DEVICE));
 
            JSONObject json = new JSONObject();
            json.put("token", token);
 
            // The response body is never parsed. The device id and badge are cleared even when the
            // call fails, and only doPost's own failure codes reach lastError.
            response = doPost(logoutUrl, json.toString());

            preferences.removePreference(PreferencesEnum.DEVICE);
            BadgeService.getInstance().setBadgeNumber(applicationContext, 0);

        } catch (JSONException ex) {
            Crashlytics.setString("object", response);
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
        }
    }

    /**
     * Will do a login access on the API, save the access parameters (token)
     * and save locally additional login options. If the login fails, the error is kept in lastError.
     *
     * @param username          Username.
     * @param password          Password.
     * @param deviceDensity     Device's density.
     */
    public void login(String username, String password, String deviceDensity) {
        String response = null;
        lastError = ApiErrorCodeEnum.NO_ERROR;
        
        // A login is not possible in offline mode.
        if (isLocal()) {
            Log.i(TAG, "On offline mode, cannot continue login access.");
            lastError = ApiErrorCodeEnum.OFFLINE;
            return;
        }
        Log.i(TAG, "Doing login access.");
        
        try {
            // Create the Token object.
            JSONObject token = new JSONObject();
            // The saved token is sent with the credentials. It may be null before the first login.
            String token_value = preferences.getPreference(PreferencesEnum.TOKEN);
            token.put("value", token_value);

            String username_used = preferences.getPreference(PreferencesEnum.USERNAME);
            // Switching to another user drops the stored device id, so the next registration
            // happens under the new account.
            if (username_used != null && !username_used.equals(username)) {
                preferences.removePreference(PreferencesEnum.DEVICE);
            }

            // Create the Login object.
            JSONObject login = new JSONObject();
            login.put("username", username);
            login.put("password", password);
            login.put("device_density", deviceDensity);
            login.put("token", token);
 
            // Create the main JSON object.
            JSONObject json = new JSONObject();
            json.put("login", login);
 
            // Do the POST call to the REST API.
            response = doPost(loginUrl, json.toString());

            json = getResponse(response);
            if (json == null) {
                // Error is handled by getResponse().
                return;
            }
            // Without a "login" object nothing is saved, and lastError stays NO_ERROR.
            if (json.has("login")) {
                JSONObject login_data = json.getJSONObject("login");
                if (login_data.equals(JSONObject.NULL)) {
                    // Isn't likely to happen, but it's desirable to cover for precaution.
                    return;
                }
                // Preferences are written one by one. If a later required field ("languages",
                // "offline_poll_interval", "token", "branding") is missing, the values saved
                // before it stay and the rest keep their old values.
                JSONObject preferences_json = login_data.getJSONObject("preferences");
                preferences.savePreference(PreferencesEnum.LANGUAGE, preferences_json.getString("language"));
                preferences.savePreference(PreferencesEnum.AVAILABLE_LOCALS,
                        login_data.getJSONArray("languages").join(";"));
                preferences.savePreference(PreferencesEnum.OFFLINE_POLL_INTERVAL,
                        login_data.getInt("offline_poll_interval"));
                preferences.savePreference(PreferencesEnum.TOKEN,
                        login_data.getJSONObject("token").getString("value"));
                // optString yields an empty string for a missing key, so VERSION is then stored as
                // "".
                String platform_version = login_data.optString("version");
                if (platform_version != null) {
                    preferences.savePreference(PreferencesEnum.VERSION, platform_version);
                }

		        // Missing flags get fixed defaults: news on, read receipts off, start page "news".
		        // getString also accepts JSON booleans as "true"/"false", and parseBoolean treats
		        // any text other than a case-insensitive "true" as false.
		        preferences.savePreference(PreferencesEnum.HAS_NEWS,
                        login_data.has("hasnews") ? Boolean.parseBoolean(login_data.getString("hasnews")) : true);
		        preferences.savePreference(PreferencesEnum.HAS_READ_RECEIPTS,
                        login_data.has("hasreadreceipts") ? Boolean.parseBoolean(login_data.getString("hasreadreceipts")) : false);
		        preferences.savePreference(PreferencesEnum.HAS_RECENT_DOCUMENTS,
                        login_data.has("hasnews"));
		        preferences.savePreference(PreferencesEnum.STARTPAGE,
                        login_data.has("startpage") ? login_data.getString("startpage") : "news");


                JSONObject branding = login_data.getJSONObject("branding");
                for (BrandingEnum b : BrandingEnum.values()) {
                    // optString gives "" for a missing key, so a missing or empty branding value
                    // is skipped and the one stored earlier stays.
                    if (!branding.optString(b.key()).isEmpty()) {
                        preferences.saveBranding(b, branding.getString(b.key()));
                    } else {
                        Logger.getLogger(DataManager.class.getName()).log(Level.WARNING, "Missing branding option from API output.");
                    }
                }

                // Update the badge count.
                int badgeCount = login_data.optInt("badgecount");
                BadgeService.getInstance().setBadgeNumber(applicationContext, badgeCount);
            }
        } catch (JSONException ex) {
            Crashlytics.setString("object", response);
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
        }
    }

    /**
     * Generates a default JSON Object based on the Preferences object.
     * @return a default JSON Object with simple token and device information only.
     */
    private JSONObject defaultJSONObject() throws JSONException {
    	JSONObject json = new JSONObject();

        JSONObject token = new JSONObject();
        String token_value = preferences.getPreference(PreferencesEnum.TOKEN);
        token.put("value", token_value);
        // The device is only sent once a positive id is stored. Before registration, or after it
        // has been dropped, the token carries the value only.
        int device_value = preferences.getIntPreference(PreferencesEnum.DEVICE);
        if(device_value > 0) token.put("device",device_value);

        json.put("token", token);

        return json;
    }

    /**
     * Registers the device on the server, using authentication information
     * provides in the class' parameters.
     * If registration is accepted, will get the Device ID and save it on preferences for future use.
     */
    public void registerDevice(String deviceId) {
        Log.i(TAG, "Registering device.");
        String response = null;
        lastError = ApiErrorCodeEnum.NO_ERROR;
        // A null id returns at once, makes no request and leaves lastError at NO_ERROR.
        if (deviceId == null) {
            return;
        }

        try {
        	JSONObject json = defaultJSONObject();
            json.put("device_id", deviceId);
            json.put("device_os", "android");

            // Do the POST call to the REST API.
            response = doPost(registerDeviceUrl, json.toString());

            // And get the server's response.
            json = getResponse(response);
            if (json == null) {
                // Error is handled by getResponse().
                return;
            }
            // A missing or non-integer "mobileuserdeviceid" ends in OUTPUT_PARSING and leaves any
            // stored device id unchanged.
            preferences.savePreference(PreferencesEnum.DEVICE, json.getInt("mobileuserdeviceid"));
        } catch (JSONException ex) {
            Crashlytics.setString("object", response);
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
        }
    }

    /**
     * Unregisters the device from the remote server.
     * Will delete the Device ID from shared preferences.
     */
    public void unregisterDevice() {
        lastError = ApiErrorCodeEnum.NO_ERROR;
        Log.i(TAG, "Unregistering device.");
        String response = null;
        try {
        	JSONObject json = defaultJSONObject();

            // Do the POST call to the REST API.
            response = doPost(unregisterDeviceUrl, json.toString());

            // And get the server's response.
            json = getResponse(response);
            if (json == null) {
                // Error is handled by getResponse().
                return;
            }

            // The local id is dropped only after the server accepts. On any failure it is kept, so
            // a later call can try again.
            preferences.removePreference(PreferencesEnum.DEVICE);
        } catch (JSONException ex) {
            Crashlytics.setString("object", response);
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
        }
    }

    /**
     * Gets an individual announcement from the given id.
     * @param id
     * The announcement id to which it should have its content loaded.
     * @return
     * An Announcement object with all its content loaded.
     */
    public Announcement getAnnouncement(int id) {
    	lastError = ApiErrorCodeEnum.NO_ERROR;
        Log.i(TAG, "Listing announcement.");
        String response = null;
        try {
        	JSONObject json = defaultJSONObject();
            json.put("id", id);

            response = doPost(announcementUrl, json.toString());
            
            // Parse the received response for errors.
            json = getResponse(response);
            if (json == null) {
                // Error is handled by getResponse().
                return null;
            }

            // The id comes from the argument, not the response. The tag fields are left null.
            Announcement a = new Announcement(  id,
                                                null,
                                                json.getString("title"),
                                                json.getString("description"),
                                                null,
                                                json.optBoolean("unread"));
            return a;
        } catch (JSONException ex) {
            Crashlytics.setString("object", response);
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            return null;
        }
    }

    public List<Announcement> getAnnouncements() {
    	lastError = ApiErrorCodeEnum.NO_ERROR;
        Log.i(TAG, "Listing announcements.");
        String response = null;
    	try {
            JSONObject json = defaultJSONObject();

            response = doPost(announcementsUrl, json.toString());

            // Parse the received response for errors.
            json = getResponse(response);
            // On a failed call the list saved by the last successful one is returned. A parse
            // failure below returns an empty list instead.
            if (json == null) {
                // Erros is handled by getResponse().
                return storage.getLastAnnouncements();
            }

            JSONArray announcements_data = json.getJSONArray("announcements");
			List<Announcement> announcements = new ArrayList<Announcement>(announcements_data.length());

			for (int i=0, size = announcements_data.length(); i < size; i++) {
                // Null entries in the array are skipped.
                if(!announcements_data.isNull(i)) {
                    JSONObject announcements_obj = announcements_data.getJSONObject(i);
                    String tag0 = null;
                    String tag1 = null;
                    // Each entry must carry a "tags" array, or the whole list fails to parse. A
                    // tag at position 0 fills tag0 and any other position fills tag1. A later tag
                    // for the same slot replaces an earlier one.
                    JSONArray tags = announcements_obj.getJSONArray("tags");
                    for(int j=0; j<tags.length(); j++) {
                        JSONObject tag = tags.getJSONObject(j);
                        if(tag.optInt("position") == 0) {
                            tag0 = tag.optString("name");
                        } else {
                            tag1 = tag.optString("name");
                        }
                    }
                    // The constructor takes tag1 second and tag0 fifth.
                    Announcement a = new Announcement(  announcements_obj.getLong("id"),
                                                        tag1,
                                                        announcements_obj.getString("title"),
                                                        announcements_obj.getString("description"),
                                                        tag0,
                                                        announcements_obj.optBoolean("unread"));
                    announcements.add(a);
                }
            }

            // The list is stored only after every entry parsed, so a partial list never replaces
            // the saved one.
            storage.saveAnnouncementsList(announcements);
    		return announcements;
    	} catch (JSONException ex) {
            Crashlytics.setString("object", response);
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
    		return new ArrayList<Announcement>();
    	}
    }

    /**
     * Retrieves the list of navigation items for the tree structure from
     * the navigate section of the API.
     * @param parent
     * The parent id used as root of the navigation tree structure.
     * @return
     * A list with navigation items for that parent in the tree structure.
     */
    public List<DocumentNavigateItem> getNavigationItems(long parent) {
    	lastError = ApiErrorCodeEnum.NO_ERROR;
        // Offline, no request is made, and an empty list comes back with NO_ERROR.
        if (!isLocal()) {
            Log.i(TAG, String.format("Listing navigation items for parent %d.", parent));
            String response = null;
            try {
                JSONObject token = new JSONObject();
                token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));
                JSONObject json = new JSONObject();
                // The parent id goes out as a string. Only the token value is sent, without the
                // device.
                json.put("parent_id", String.valueOf(parent));
                json.put("token", token);
                response = doPost(navigateUrl, json.toString());
                json = getResponse(response);
                if (json == null) {
                    return new ArrayList<DocumentNavigateItem>();
                }

                return parseDocuments(json, "documents");
            } catch (JSONException ex) {
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        }
        return new ArrayList<DocumentNavigateItem>();
    }

    /**
     * For the given document ID, retrieves the contents of the respective document,
     * together with metadata.
     * @param id
     * Document ID.
     * @param offline_mode
     * Whether the document is requested for offline use.
     * @param localOnly
     * Whether the document should only be loaded from local storage.
     * @return
     * A document instance, completed with all contents.
     */
    public Document getDocument(final long id, boolean offline_mode, final boolean localOnly) {
    	lastError = ApiErrorCodeEnum.NO_ERROR;
    	Log.i(TAG, "Loading document data.");
        // localOnly reads from storage even when online, and no request is made.
        if (isLocal() || localOnly) {
            // Only use storage if isLocal or localOnly.
            return storage.getDocument(id);
        }

        String response = null;
        try {
            JSONObject token = new JSONObject();
            token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

            JSONObject json = new JSONObject();
            json.put("id", String.valueOf(id));
            // The server receives these flags as the strings "true"/"false", not as JSON booleans.
            json.put("offline", offline_mode ? "true" : "false");
            json.put("token", token);

            response = doPost(documentUrl, json.toString());

            json = getResponse(response);
            if (json == null) {
                return null;
            }

            Document document = parseJSONObjDocument(json);
            // optLong gives 0 for a missing id. The document is still returned, with
            // DOCUMENT_WITHOUT_ID as the error. A response without a "document" object gives null,
            // with OUTPUT_PARSING as the error.
            if (document != null && document.getId() == 0) {
                lastError = ApiErrorCodeEnum.DOCUMENT_WITHOUT_ID;
            }
            return document;
        } catch (JSONException ex) {
            Crashlytics.setString("object", response);
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            return null;
        }
    }

    /**
     * Will return a list of the last viewed documents,
     * using the online service.
     */
    public List<DocumentNavigateItem> getLastViewed() {
        lastError = ApiErrorCodeEnum.NO_ERROR;
        String response = null;
        Log.d(TAG, "getLastViewed  local" + isLocal());
        // Offline, the result is an empty list, not a stored one.
        if (!isLocal()) {
            Log.i(TAG, "Listing last viewed documents.");
            try {
                JSONObject token = new JSONObject();
                token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

                JSONObject json = new JSONObject();
                json.put("token", token);

                response = doPost(lastViewedUrl, json.toString());

                json = getResponse(response);
                if (json == null) {
                    return new ArrayList<DocumentNavigateItem>();
                }

                return parseDocuments(json, "documents");
            } catch(JSONException ex) {
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        }
        return new ArrayList<DocumentNavigateItem>();
    }

   /**
     * Will return a list of the Recently Published documents,
     * using the online service.
     *
     * @return A list of document navigation items for Recently Published documents.
     */
    public List<DocumentNavigateItem> getRecentlyPublished() {

        lastError = ApiErrorCodeEnum.NO_ERROR;
        if (!isLocal()) {
            Log.i(TAG, "Listing recently published documents.");
        
            String response = null;
            try {
                JSONObject token = new JSONObject();
                token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

                JSONObject json = new JSONObject();
                json.put("token", token);

                response = doPost(recentlyPublishedUrl, json.toString());

                json = getResponse(response);
                if (json == null) {
                    return new ArrayList<DocumentNavigateItem>();
                }

                return parseDocuments(json, "documents");
            } catch(JSONException ex) {
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        }
        return new ArrayList<DocumentNavigateItem>();
    }

   /*
     * Will return a list of read receipt documents,
     * using the online service.
     *
     * @return List<DocumentNavigateItem> Read Receipt Documents
     */
    public List<DocumentNavigateItem> getMustReadDocuments() {
        lastError = ApiErrorCodeEnum.NO_ERROR;

        if (!isLocal()) {
            Log.i(TAG, "Listing must read documents.");
            String response = null;
            try {
                JSONObject token = new JSONObject();
                token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

                JSONObject json = new JSONObject();
                json.put("token", token);

                response = doPost(mustReadUrl, json.toString());

                json = getResponse(response);
                if (json == null) {
                    return new ArrayList<DocumentNavigateItem>();
                }

                return parseDocuments(json, "documents");
            } catch(JSONException ex) {
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        }
        return new ArrayList<DocumentNavigateItem>();
    }


   /*
     * Will return a list of favorite documents, using the online service.
     *
     * @return List<DocumentNavigateItem> Favorite Documents
     */
    public List<DocumentNavigateItem> getFavorites() {
        lastError = ApiErrorCodeEnum.NO_ERROR;
        if (!isLocal()) {
            Log.i(TAG, "Listing favorites.");
            String response = null;
            try {
                JSONObject token = new JSONObject();
                token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

                JSONObject json = new JSONObject();
                json.put("token", token);

                response = doPost(favoritesUrl, json.toString());

                json = getResponse(response);
                if (json == null) {
                    return new ArrayList<DocumentNavigateItem>();
                }

                return parseDocuments(json, "documents");
            } catch(JSONException ex) {
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        }
        return new ArrayList<DocumentNavigateItem>();
    }

    /**
     * Will dispatch a request to toggle the isFavorite field for a given document.
     * Will return the favorite state reported by the server, or the opposite of
     * isFavorite if the request failed.
     *
     * @param documentId    Document ID for which it will try to toggle favorite.
     *
     * @return The resulting isFavorite state.
     */
    public Boolean toggleFavorite(long documentId, boolean isFavorite) {
        lastError = ApiErrorCodeEnum.NO_ERROR;
        if (!isLocal()) {
            Log.i(TAG, "Toggle favorite.");
            String response = null;
            try {
                JSONObject token = new JSONObject();
                token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

                JSONObject json = new JSONObject();
                json.put("token", token);
                json.put("id", String.valueOf(documentId));
                json.put("add", String.valueOf(isFavorite));

                response = doPost(toggleFavoriteUrl, json.toString());

                json = getResponse(response);
                if (json == null) {
                    // isFavorite is the requested new state, sent as "add". On any failure the
                    // opposite, the state before the request, is returned.
                    return !isFavorite;
                }

                // Anything other than a case-insensitive "true" reads as false.
                return Boolean.valueOf(json.getString("isfavorite"));
            } catch(JSONException ex) {
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        }
        return !isFavorite;
    }

    /**
     * Will dispatch a request to mark as read the given document ID.
     * @param id
     * Document ID that will be marked as read.
     * @return
     * True if the document was marked as read successfully.
     */
    public Boolean markAsRead(long id) {
        lastError = ApiErrorCodeEnum.NO_ERROR;
        // false is returned when offline, on a failed call or on a parse error.
        Boolean result = false;
        if (!isLocal()) {
            Log.i(TAG, "Mark as read.");
            String response = null;
            try {
                JSONObject token = new JSONObject();
                token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

                JSONObject json = new JSONObject();
                json.put("token", token);
                json.put("id", String.valueOf(id));

                response = doPost(markAsReadUrl, json.toString());

                json = getResponse(response);
                if (json == null) {
                    return result;
                }
                return Boolean.valueOf(json.getString("hasread"));
            } catch(JSONException ex) {
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        }
        return result;
    }

    /**
     * Will get a list of search results from the given Search string.
     *
     * @param searchTerm        String representing the text to be searched.
     *
     * @return List of document navigate items that matched the search criteria.
     */
    public List<DocumentNavigateItem> getSearch(String searchTerm) {
        lastError = ApiErrorCodeEnum.NO_ERROR;
        if (!isLocal()) {
            Log.i(TAG, "Searching documents.");
            String response = null;
            try {
                JSONObject token = new JSONObject();
                token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

                JSONObject json = new JSONObject();
                json.put("search", searchTerm);
                json.put("token", token);

                response = doPost(searchUrl, json.toString());

                json = getResponse(response);
                if (json == null) {
                    return new ArrayList<DocumentNavigateItem>();
                }

                return parseDocuments(json, "documents");
            } catch(JSONException ex) {
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        }
        return new ArrayList<DocumentNavigateItem>();
    }

    /**
     * Gets a list of offline documents available on the remote server.
     * This list should be equivalent to the OfflineDocument folder available
     * locally.
     * When offline or when forceLocal is set, the list is read from local storage
     * instead, filtered with the given searchTerm.
     * @param searchTerm
     * Search term used when reading the list from local storage.
     * @param forceLocal
     * Whether the list should be read from local storage only.
     * @return
     * A list with all the documents found, or empty otherwise.
     */
    public List<DocumentNavigateItem> getOfflineDocumentsList(String searchTerm, boolean forceLocal) {
        lastError = ApiErrorCodeEnum.NO_ERROR;
        // Only use storage if isLocal or forceLocal.
        if (isLocal() || forceLocal) {
            // If there is no connection with server, get the stored list of offline documents.
            return storage.getDocumentNavigateItems(searchTerm);
        }

        Log.i(TAG, "Listing offline documents.");
        String response = null;
        try {
            JSONObject token = new JSONObject();
            token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

            JSONObject json = new JSONObject();
            json.put("token", token);

            response = doPost(offlineUrl, json.toString());

            json = getResponse(response);
            if (json == null) {
                return new ArrayList<DocumentNavigateItem>();
            }

            return parseDocuments(json, "documents");
        } catch(JSONException ex) {
            Crashlytics.setString("object", response);
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            return new ArrayList<DocumentNavigateItem>();
        }
    }

    /**
     * Overloaded getOfflineDocumentsList.
     */
    public List<DocumentNavigateItem> getOfflineDocumentsList() {
        // An empty search term and no forcing, so online the server list is used.
        return getOfflineDocumentsList("", false);
    }

    public String getVersion(){
    	// The platform version stored by the last successful login.
    	return preferences.getPreference(PreferencesEnum.VERSION);
    }

    /**
     * Sends the preferences (currently only the language) to the server.
     * @param language
     * The language to be sent.
     */
    public void sendPreferences(String language) {
        lastError = ApiErrorCodeEnum.NO_ERROR;
        if (!isLocal()) {
            Log.i(TAG, "Sending current preferences.");
            String response = null;
            try {
                JSONObject token = new JSONObject();
                token.put("value", preferences.getPreference(PreferencesEnum.TOKEN));

                JSONObject json = new JSONObject();
                json.put("token", token);
                json.put("language", language);

                response = doPost(preferencesUrl, json.toString());

                json = getResponse(response);
                // The body is only checked for an error. Nothing from it is kept.
                if (json == null) {
                    return;
                }
            } catch(JSONException ex) {
                Crashlytics.setString("object", response);
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, "JSON parsing error.", ex);
                lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            }
        }
    }

    /**
     * Wether the Preferences indicate if the API Manager should be Online or not.
     * @return True if the Preferences indicate the API will be offline, false otherwise.
     */
    private boolean isLocal() {
        // Offline mode is the inverse of the isOnline preference. Most calls then make no request.
        return !preferences.isOnline();
    }

    // These methods actually parse the JSON object and return its content as Java Objects.
    private Document parseJSONObjDocument(JSONObject json) {

        Document parsedDocument = null;
        JSONObject content;
        try {
            content = json.getJSONObject("document");
            // The extended constructor, with favorite and read-receipt state, is only used when
            // "isfavorite" is present. The flags arrive as strings, and a missing or non-"true"
            // value becomes false.
            if (content.has("isfavorite")) {
                boolean hasread = content.has("hasread")
                        ? Boolean.parseBoolean(content.optString("hasread")) : false;

                boolean hasreadreceipt = content.has("hasreadreceipt")
                        ? Boolean.parseBoolean(content.optString("hasreadreceipt")) : false;

                long docId = content.optLong("id");
                int version = content.optInt("version");
                String documentTitle = content.optString("title");
                DocumentTypeEnum documentType = DocumentTypeEnum.getTypeForString(content.optString("type"));
                String keywords = content.optString("keywords");
                boolean isFavorite = Boolean.parseBoolean(content.optString("isfavorite"));
                boolean isSystemLink = Boolean.parseBoolean(content.optString("issystemlink"));

                parsedDocument = new Document(
                        docId,
                        version,
                        documentTitle,
                        documentType,
                        0,
                        keywords,
                        isFavorite,
                        isSystemLink,
                        hasreadreceipt,
                        hasread
                );
            } else {
                long docId = content.optLong("id");
                int version = content.optInt("version");
                String documentTitle = content.optString("title");
                DocumentTypeEnum documentType = DocumentTypeEnum.getTypeForString(content.optString("type"));
                String keywords = content.optString("keywords");

                parsedDocument = new Document(
                        docId,
                        version,
                        documentTitle,
                        documentType,
                        0,
                        keywords
                );
            }

            if (content.has("metadata")) {
                // Metadata errors are ignored, and the pairs added before the failing entry stay
                // on the document.
                try {
                    JSONArray metadata = content.getJSONArray("metadata");
                    for ( int i = 0; i < metadata.length(); i++ ) {
                        JSONObject data_item = metadata.getJSONObject(i);
                        parsedDocument.addMetadataValue(data_item.optString("name"), data_item.optString("value"));
                    }
                } catch (JSONException ex) {}
            }

        } catch (JSONException ex) {
            // Reached when "document" is missing or not an object. parsedDocument is still null
            // then.
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE,
                    "JSON parsing issue while parsing a document.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
            return parsedDocument;
        }

        // A content failure still returns the document with its metadata, but without content, and
        // sets OUTPUT_PARSING.
        try {
            if(content.has("content")) {

                JSONObject _content = content.getJSONObject("content");
                // Only the sub-object that matches the parsed type is read. ATTACHED and FLOWCHART
                // require their nested objects, while HTML and URL fall back to "".
                switch(parsedDocument.getType()) {
                    case HTML:
                        parsedDocument.setHtmlContent(_content.optString("html"));
                        break;
                    case URL:
                        parsedDocument.setUrlContent(_content.optString("url"));
                        break;
                    case ATTACHED:
                        JSONObject content_attached = _content.getJSONObject("attached");
                        String attach_filename = content_attached.optString("filename");
                        String attach_descr = content_attached.optString("descr");
                        String attach_file = content_attached.optString("file");
                        parsedDocument.setAttachmentContent(new Attachment(attach_filename, attach_descr, attach_file));
                        break;
                    case FLOWCHART:
                        JSONObject content_flowchart = _content.getJSONObject("flowchart");
                        String objective = content_flowchart.optString("objective");
                        String img = content_flowchart.optString("img");
                        Flowchart flowchart = new Flowchart(objective, img);

                        JSONArray imgMap = content_flowchart.getJSONArray("imgmap");
                        for (int i = 0; i < imgMap.length(); i++) {
                            JSONObject shape = imgMap.getJSONObject(i);
                            JSONArray coords = shape.getJSONArray("coords");
                            // The point array has one slot per "coords" entry. A missing x or y
                            // becomes 0.
                            Point[] points = new Point[coords.length()];
                            for (int j = 0; j < coords.length(); j++) {
                                JSONObject point = coords.getJSONObject(j);
                                long posX = point.optLong("x");
                                long posY = point.optLong("y");
                                points[j] = new Point(posX, posY);
                            }

                            long shape_id = shape.optLong("id");
                            String shape_title = shape.optString("title");
                            String shape_shape = shape.optString("shape");
                            String shape_content = shape.optString("content");
                            FlowchartShape fc_shape = new FlowchartShape(shape_id, shape_title,
                                    shape_shape, shape_content, points);
                            flowchart.addShape(fc_shape);
                        }
                        // The flowchart is attached only after all shapes parsed. A failure
                        // partway leaves the document without one.
                        parsedDocument.setFlowchartContent(flowchart);
                        break;
                    default:
                        // NULL or Unknown... do nothing.
                        break;
                }
            }
        } catch (JSONException ex) {
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE,
                    "JSON parsing issue while parsing a document.", ex);
            lastError = ApiErrorCodeEnum.OUTPUT_PARSING;
        }

        return parsedDocument;
    }
    
    private List<DocumentNavigateItem> parseDocuments(JSONObject json, String key) {
        List<DocumentNavigateItem> documents = new ArrayList<DocumentNavigateItem>();
        try {
            JSONArray json_items = json.getJSONArray(key);
            for (int i = 0; i < json_items.length(); i++) {
                DocumentNavigateItem doc = null;
                try {
                    doc = parseJSONObjDocumentItem(json_items.getJSONObject(i));
                    // Entries that throw, come back null or have an UNKNOWN type are dropped
                    // silently. The rest keep their server order.
                    if (doc != null && doc.getType() != DocumentTypeEnum.UNKNOWN) {
                        documents.add(doc);
                    }
                } catch (Exception ex) {}
            }
        } catch (JSONException ex) {
            // A missing list key gives an empty list and does not change lastError.
            Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE,
                    "JSON parsing issue while parsing a list of documents.", ex);
        }
        return documents;
    }
    
    private DocumentNavigateItem parseJSONObjDocumentItem(JSONObject json) throws JSONException {
        String tag0 = "";
        String tag1 = "";
        try {
            // A missing or bad "tags" array leaves the tags read so far, and "" for the rest.
            JSONArray tags = json.getJSONArray("tags");
            for(int j=0; j<tags.length(); j++) {
                JSONObject tag = tags.getJSONObject(j);
                if(tag.optInt("position") == 0) {
                    tag0 = tag.optString("name");
                } else {
                    tag1 = tag.optString("name");
                }
            }
        } catch (JSONException ex) { }
        // "id" is required and throws when missing, which makes parseDocuments skip the entry. The
        // other fields fall back to 0 or "".
        DocumentNavigateItem item = new DocumentNavigateItem(
                json.getLong("id"),
                json.optInt("version"),
                json.optString("title"),
                json.optInt("children_count"),
                DocumentTypeEnum.getTypeForString(json.optString("type")),
                json.optString("date"),
                json.optString("url"),
                tag0, tag1);

        return item;
    }
 
}
