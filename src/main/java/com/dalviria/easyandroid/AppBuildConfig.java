/*
 * Fixed build constants: a release build with debugging off, and the application id.
 */
package com.dalviria.easyandroid;

public final class AppBuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.dalviria.easyandroid";

    public static final String BUILD_TYPE = "release";
}
