package org.calmetix.scalar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

class InstallationTokenListener implements OnCompleteListener<InstallationTokenResult> {

    final AboutActivity activity;

    @Override
    public void onComplete(Task<InstallationTokenResult> task) {

        // Any outcome other than isSuccessful() with a non-null getResult() stores a fixed message,
        // so this listener never leaves the token null.
        AboutActivity.installationToken = task.isSuccessful() && task.getResult() != null
            ? task.getResult().getToken()
            : "Unable to get Installation auth token";
    }

    InstallationTokenListener(AboutActivity activity) {
        this.activity = activity;
    }
}
