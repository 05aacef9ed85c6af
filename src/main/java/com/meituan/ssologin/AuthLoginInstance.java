package com.meituan.ssologin;

import com.meituan.ssologin.callback.AuthorizationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the running AuthLogin flow shared through INSTANCE: whether it runs, and the
 * listeners waiting for its result.
 */
public class AuthLoginInstance {
    public static AuthLoginInstance INSTANCE = new AuthLoginInstance();

    private boolean authorizating = false;
    private final List<AuthorizationListener> listeners = new ArrayList<>();

    public List<AuthorizationListener> getListeners() {
        return listeners;
    }

    public void removeListenerAll() {
        listeners.clear();
    }

    public Boolean getAuthorizating() {
        return authorizating;
    }

    public void setAuthorizating(Boolean authorizating) {
        this.authorizating = authorizating;
    }
}
