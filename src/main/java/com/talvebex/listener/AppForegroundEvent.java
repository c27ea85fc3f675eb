package com.talvebex.listener;

/**
 * Posted when the app goes to the foreground (true) or the background (false).
 */
public class AppForegroundEvent {
    public boolean isAppForeground;

    public AppForegroundEvent(boolean isAppForeground) {
        this.isAppForeground = isAppForeground;
    }
}
