/*
 * Compile-time constants for a release build with debugging switched off.
 */
package cn.drabevex.android;

public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "cn.drabevex.android";
}
