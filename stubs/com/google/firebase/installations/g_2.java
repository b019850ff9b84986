// Stand-in for Firebase Installations' token result under the short name the code uses; the
// stand-in's token request never yields one.
package com.google.firebase.installations;

public abstract class g_2 {
    /** The token. */
    public abstract String b();
}
