// Stand-in for Google Play services tasks (com.google.android.gms.tasks, play-services-auth is not
// served by any registry): called when a task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
