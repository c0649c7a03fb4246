// Stand-in for HMS tasks (com.huawei.hmf.tasks, not served by any registry): the result of an
// asynchronous HMS call.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
