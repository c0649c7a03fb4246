// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry): the device's
// tags (topics), kept on the device; each change answers its callback.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = new LinkedHashSet<>();

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public void addTags(TCallBack callBack, String... tagNames) {
        synchronized (tags) {
            tags.addAll(Arrays.asList(tagNames));
        }
        callBack.onMessage(true, new ITagManager.Result("ok", "tags added: " + Arrays.toString(tagNames)));
    }

    public void deleteTags(TCallBack callBack, String... tagNames) {
        synchronized (tags) {
            tags.removeAll(Arrays.asList(tagNames));
        }
        callBack.onMessage(true, new ITagManager.Result("ok", "tags deleted: " + Arrays.toString(tagNames)));
    }
}
