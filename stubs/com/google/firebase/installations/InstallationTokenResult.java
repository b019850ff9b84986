// Stand-in for Firebase Installations' InstallationTokenResult; the stand-in's token request never
// yields one.
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
    public abstract String getToken();
}
