// Stand-in for HMS tasks (com.huawei.hmf.tasks, not served by any registry): called when a task
// completes.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
