/*
 * Stand-in for Firebase instance ids (com.google.firebase.iid), a Google service that is not
 * served here. The token is made once per installation and kept in the app's private preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String STORE = "firebase_instance_id";
    private static final String TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String token = store.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString(TOKEN, token).commit();
        }
        return new Task<InstanceIdResult>(new InstanceIdResult(token));
    }
}
