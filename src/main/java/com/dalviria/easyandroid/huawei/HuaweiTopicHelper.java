/*
 * Subscribes to and unsubscribes from HMS push topics, but only on devices that pass the brand
 * check. Each call starts an asynchronous task and later reports the outcome to an optional RxJava
 * Consumer as a BaseResult. The code is 0 with "SUCCESS" on success and -1 with the exception
 * message on failure. Exceptions thrown by the consumer itself are swallowed, so a failing
 * consumer cannot disrupt the task callback.
 */
package com.dalviria.easyandroid.huawei;

import android.content.Context;
import android.os.Build;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.push.HmsMessaging;
import com.dalviria.easyandroid.common.ClassAvailability;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.response.BaseResult;

import io.reactivex.rxjava3.functions.Consumer;

public class HuaweiTopicHelper {

    /**
     * True only when the class availability check passes and Build.BRAND matches one of two names,
     * ignoring case.
     */
    public static boolean isHuaweiOrHonor() {
        if (ClassAvailability.isAvailable("")) {
            String brand = Build.BRAND;
            if (brand.equalsIgnoreCase("")
                    || brand.equalsIgnoreCase("HONOR")) {
                return true;
            }
        }
        return false;
    }

    public static void subscribeTopicTags(Context context, String topic, Consumer<BaseResult> finishConsumer) {
        // On other devices the call returns at once and the consumer is never invoked.
        if (!isHuaweiOrHonor()) {
            return;
        }
        try {
            // subscribe() returns at once, and the listener later runs with the task result.
            HmsMessaging.getInstance(context).subscribe(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        LogUtils.debug("HuaweiPush subscribeTopicTags success");
                    } else {
                        LogUtils.debug("HuaweiPush subscribeTopicTags failed: ret=" + task.getException().getMessage());
                    }
                    // A null consumer means the outcome is only logged.
                    if (finishConsumer != null) {
                        try {
                            if (task.isSuccessful()) {
                                finishConsumer.accept(new BaseResult(0, "SUCCESS"));
                            } else {
                                finishConsumer.accept(new BaseResult(-1, task.getException().getMessage()));
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.debug("HuaweiPush subscribeTopicTags failed: exception=" + e.getMessage());
            try {
                // This path handles exceptions thrown while starting the task, before any listener
                // was attached.
                finishConsumer.accept(new BaseResult(-1, e.getMessage()));
            } catch (Throwable throwable) {
            }
        }
    }

    public static void unsubscribeTopicTags(Context context, String topic, Consumer<BaseResult> finishConsumer) {
        // As with subscribing, the consumer is never invoked on other devices.
        if (!isHuaweiOrHonor()) {
            return;
        }

        try {
            // This mirrors subscribeTopicTags, with the same result codes and the same handling of
            // exceptions.
            HmsMessaging.getInstance(context).unsubscribe(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        LogUtils.debug("HuaweiPush unsubscribeTopicTags success");
                    } else {
                        LogUtils.debug("HuaweiPush unsubscribeTopicTags failed: ret=" + task.getException().getMessage());
                    }
                    if (finishConsumer != null) {
                        try {
                            if (task.isSuccessful()) {
                                finishConsumer.accept(new BaseResult(0, "SUCCESS"));
                            } else {
                                finishConsumer.accept(new BaseResult(-1, task.getException().getMessage()));
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.debug("HuaweiPush unsubscribeTopicTags failed: exception=" + e.getMessage());
            try {
                // Covers exceptions thrown while starting the unsubscribe task, reported with code
                // -1.
                finishConsumer.accept(new BaseResult(-1, e.getMessage()));
            } catch (Throwable throwable) {
            }
        }
    }
}
