// Stand-in for Firebase Installations under the short name the code uses (the service can't be
// reached here): the token request completes unsuccessfully.
package com.google.firebase.installations;

public final class c_2 {
    private static c_2 instance;

    private c_2() {
    }

    /** The instance. */
    public static synchronized c_2 q() {
        if (instance == null) instance = new c_2();
        return instance;
    }

    /** Requests the installation auth token (forceRefresh); its task's result would be a g_2. */
    public s5.j_2 a(boolean forceRefresh) {
        return new s5.j_2(false, null);
    }
}
