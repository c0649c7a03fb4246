package com.dalviria.easyandroid.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.ToastUtils;

public class MapUtils {

    /**
     * GCJ 坐标系 转 BD 坐标系
     *
     * @param gg_lat |-
     * @param gg_lon |-
     * @return [bd_lat, bd_lon]
     */
    private static double[] convertToBd09(double gg_lat, double gg_lon) {
        // Example: GCJ (39.9, 116.4) becomes roughly (39.906, 116.406) in BD; note the two offsets
        // of 0.006 and 0.0065.
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double tempLon = z * Math.cos(theta) + 0.0065;
        double tempLat = z * Math.sin(theta) + 0.006;
        double[] gps = {tempLat, tempLon};
        return gps;
    }

    /**
     * 高德地图 进行导航
     *
     * @param context   上下文
     * @param name      终点方地址名称
     * @param latitude  纬度
     * @param longitude 经度
     * @param type      规划路线方式，作为 t 参数传入
     */
    public static void openAmapRoute(Context context, String name, double latitude, double longitude, int type) {
        // Unlike the other route methods, type is passed through unmapped, so its numbering
        // follows the target app's t parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?dname=" + Uri.encode(name) +
                "&dlat=" + latitude + "&dlon=" + longitude + "&t=" + type));
        context.startActivity(intent);
    }

    /**
     * 百度地图 进行导航（坐标先转换为 BD 坐标系）
     *
     * @param context   上下文
     * @param label     终点方地址名称
     * @param latitude  纬度
     * @param longitude 经度
     * @param type      0：驾车；1：公交；2：步行；3：骑行
     */
    public static void openBaiduRoute(Context context, String label, double latitude, double longitude, int type) {
        String param = "mode=";
        // A type outside 0–3 leaves "mode=" with an empty value.
        if (type == 0) {
            param += "driving";
        }
        if (type == 1) {
            param += "transit";
        }
        if (type == 2) {
            param += "walking";
        }
        if (type == 3) {
            param += "riding";
        }
        // Input coordinates are treated as GCJ; coordinates in any other system will be shifted
        // wrongly.
        double[] bd = convertToBd09(latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?" +
                "destination=" + bd[0] + "," + bd[1] + "&" + param));
        context.startActivity(intent);
    }

    /**
     * Google 地图 进行导航
     *
     * @param context   上下文
     * @param label     终点方地址名称
     * @param latitude  纬度
     * @param longitude 经度
     * @param type      0：驾车；1：公交（不支持）；2：步行；3：骑行
     */
    public static void openGoogleRoute(Context context, String label, double latitude, double longitude, int type) {
        String param = "mode=";
        // Type 1 (transit) is not mapped and results in an empty mode; label is unused.
        if (type == 0) {
            param += "d";
        }
        if (type == 2) {
            param += "w";
        }
        if (type == 3) {
            param += "b";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:" +
                "q=" + latitude + "," + longitude + "&" + param));
        context.startActivity(intent);
    }

    /**
     * 依次尝试用已安装的 Google、高德、腾讯、百度 地图进行导航，均未安装时提示
     *
     * @param context   上下文 {@link Context}
     * @param name      终点方地址名称
     * @param latitude  纬度
     * @param longitude 经度
     * @param type      0：驾车；1：公交；2：步行；3：骑行
     */
    public static void openMapRoute(Context context, String name, double latitude, double longitude, int type) {
        try {
            // The first installed app in this fixed order wins; exceptions such as a failed
            // activity launch are swallowed with no hint to the user.
            if (PackageUtils.isPackageInstalled(context, "com.google.android.apps.maps")) {
                openGoogleRoute(context, name, latitude, longitude, type);
            } else if (PackageUtils.isPackageInstalled(context, "com.autonavi.minimap")) {
                openAmapRoute(context, name, latitude, longitude, type);
            } else if (PackageUtils.isPackageInstalled(context, "com.tencent.map")) {
                openTencentRoute(context, name, latitude, longitude, type);
            } else if (PackageUtils.isPackageInstalled(context, "com.baidu.BaiduMap")) {
                openBaiduRoute(context, name, latitude, longitude, type);
            } else {
                ToastUtils.showToast(context, R.string.tips_no_map_app);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 腾讯地图 进行导航
     *
     * @param context   上下文
     * @param name      终点方地址名称
     * @param latitude  纬度
     * @param longitude 经度
     * @param type      0：驾车；1：公交；2：步行；3：骑行
     */
    public static void openTencentRoute(Context context, String name, double latitude, double longitude, int type) {
        String param = "type=";
        if (type == 0) {
            param += "drive";
        }
        if (type == 1) {
            param += "bus";
        }
        if (type == 2) {
            param += "walk";
        }
        if (type == 3) {
            param += "bike";
        }
        // Coordinates are passed as given, without BD conversion.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?to=" + Uri.encode(name) +
                "&tocoord=" + latitude + "," + longitude + "&" + param));
        context.startActivity(intent);
    }


}
