// Stand-in for Google Play services' Task: a task that is already complete, either with a result or
// unsuccessfully. Listeners run at once when they are added.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final boolean successful;
    private final TResult result;

    Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * A failed task gives null here, where the real Task throws.
     */
    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
