// Stand-in for Firebase core (com.google.firebase.FirebaseApp): records the initialisation only.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    /** The application context of the last initializeApp call; null before it. */
    public static volatile Context initializedContext;
    public static volatile int initializeCount;

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        initializedContext = context.getApplicationContext();
        initializeCount++;
        return INSTANCE;
    }

    public static void reset() {
        initializedContext = null;
        initializeCount = 0;
    }
}
