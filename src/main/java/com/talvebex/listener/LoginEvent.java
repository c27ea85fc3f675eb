package com.talvebex.listener;

/**
 * Posted after a login (true) or a logout (false).
 */
public class LoginEvent {
    public boolean mLogin;

    public LoginEvent(boolean mLogin) {
        this.mLogin = mLogin;
    }
}
