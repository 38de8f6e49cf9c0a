/*
 * Stand-in for Firebase (com.google.firebase), a Google service that is not served here. Own code
 * with only the members the app calls: it keeps the application context for FirebaseInstanceId.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
