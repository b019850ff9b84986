package org.calmetix.scalar;

class InstallationTokenListener implements s5.e_2 {

    final AboutActivity activity;

    @Override
    public void a(s5.j_2 task) {

        // Any outcome other than p() with a non-null l() stores a fixed message, so this listener
        // never leaves the token null.
        AboutActivity.installationToken = task.p() && task.l() != null
            ? ((com.google.firebase.installations.g_2) task.l()).b()
            : "Unable to get Installation auth token";
    }

    InstallationTokenListener(AboutActivity activity) {
        this.activity = activity;
    }
}
