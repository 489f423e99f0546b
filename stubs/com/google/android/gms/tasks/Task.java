// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks, not served), as the Firebase Messaging
// stand-in uses it: a task that is already complete with its result.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public TResult getResult() {
        return result;
    }

    /** The listener runs at once, on the calling thread. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
