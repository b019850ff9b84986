// Stand-in for Firebase Installations (the service can't be reached here): the id and token requests
// complete unsuccessfully.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) instance = new FirebaseInstallations();
        return instance;
    }

    public Task<String> getId() {
        return Tasks.forException(new Exception("Firebase Installations is not available"));
    }

    /** Requests the installation auth token (forceRefresh). */
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        // forceRefresh is not read; the real one then fetches a new token.
        return Tasks.forException(new Exception("Firebase Installations is not available"));
    }
}
