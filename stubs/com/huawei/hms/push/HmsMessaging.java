// Stand-in for HMS push (com.huawei.hms.push, not served by any registry): topics are kept on the
// device and each change completes at once.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class HmsMessaging {
    private static HmsMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public Task<Void> subscribe(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.fromResult(null);
    }

    public Task<Void> unsubscribe(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
        return Tasks.fromResult(null);
    }
}
