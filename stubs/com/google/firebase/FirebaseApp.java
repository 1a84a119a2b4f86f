// Stand-in for Firebase core (com.google.firebase.FirebaseApp): there is nothing to initialise here.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
