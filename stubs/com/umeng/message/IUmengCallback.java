// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry): the result of
// enabling or disabling push.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
