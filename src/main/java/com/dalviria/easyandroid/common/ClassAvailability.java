package com.dalviria.easyandroid.common;

/**
 * Tells whether an optional library (an SDK jar, ExoPlayer UI, ...) is on the class path.
 */
public class ClassAvailability {

    public static boolean isAvailable(String className) {
        try {
            // forName also initializes the class, so its static initializer runs on the first
            // check.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            // An empty name, a missing class or a class that fails to link all count as absent.
            return false;
        }
    }
}
