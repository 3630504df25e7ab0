package com.dralatix.quickstart.model;

/**
 * Application-wide state: whether the app has gone to the background.
 */
public class Application {
    private static boolean IN_BACKGROUND_MODE = false;

    public static void setInBackgroundMode(boolean inBackgroundMode) {
        IN_BACKGROUND_MODE = inBackgroundMode;
    }
}
