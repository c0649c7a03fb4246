// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry): the alias callback.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
