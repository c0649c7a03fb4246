/*
 * Reads the device advertising identifiers through the MdidSdkHelper SDK when that SDK is present,
 * and passes the support flag and OAID to an optional callback. initOaid first probes for the SDK
 * class by name, then starts the SDK with a listener that logs all three identifiers and forwards
 * the result. The integer InitSdk returns is only logged and never reaches the callback.
 */
package app.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.text.SpanBuilder;

public class OaidHelper {

    public interface OaidCallback {
        void onResult(boolean support, String oaid);
    }

    public static void initOaid(Context context, OaidCallback callback){
        try {
            // Probing by name keeps a missing SDK away from the direct MdidSdkHelper call below.
            // In that case the method returns without logging anything or invoking the callback.
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (Exception e) {
            // 尚未导入aar包
            return;
        }

        int v = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean support, IdSupplier idSupplier) {
                // With no supplier there is nothing to read, so the callback is not invoked at
                // all.
                if (idSupplier == null) {
                    return;
                }
                String oaid = idSupplier.getOAID();
                String vaid = idSupplier.getVAID();
                String aaid = idSupplier.getAAID();
                // 广告标识相关内容有三个 "OAID", "VAID", "AAID"
                SpanBuilder spanBuilder = new SpanBuilder();
                spanBuilder.append("support: ").append(support ? "true" : "false").append("\n");
                spanBuilder.append("OAID: ").append(oaid).append("\n");
                spanBuilder.append("VAID: ").append(vaid).append("\n");
                spanBuilder.append("AAID: ").append(aaid).append("\n");
                LogUtils.debug(spanBuilder.toString());
                if (callback != null){
                    callback.onResult(support, idSupplier.getOAID());
                }
            }
        });
        // Each recognised return code is logged with its own fixed message, and any other value
        // gets a bare log line. Every branch logs at error level, and none changes control flow.
        if (v == 1008612) {
            String msg = "不支持的设备";
            LogUtils.error(msg + " return value: " + v);

        } else if (v == 1008613) {
            String msg = "加载配置文件出错";
            LogUtils.error(msg + " return value: " + v);

        } else if (v == 1008611) {
            String msg = "不支持的设备厂商";
            LogUtils.error(msg + " return value: " + v);

        } else if (v == 1008614) {
            String msg = "获取接口是异步的";
            LogUtils.error(msg + " return value: " + v);


        } else if (v == 1008615) {
            String msg = "反射调用出错";
            LogUtils.error(msg + " return value: " + v);
        } else {
            LogUtils.error("return value: " + v);
        }
    }
}
