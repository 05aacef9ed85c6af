/*
 * Process-wide holder for renewal state, reached through the static INSTANCE. It keeps an
 * authorizing flag, the tgc, authStyle, clientId, a background flag and a list of renewal
 * listeners. Every caller that goes through INSTANCE reads and writes the same fields and the same
 * list.
 */
package com.meituan.ssologin;

import java.util.ArrayList;
import java.util.List;

public class RenewalSsoidInstance {


    private boolean authorizating=false;
    public String tgc;
    public String authStyle;

    public String clientId;

    public boolean isBackground;


    private List<OnRenewalSsoidListener> listeners=new ArrayList<>();

    public static RenewalSsoidInstance INSTANCE=new RenewalSsoidInstance();

    public void removeListenerAll(){
        listeners.clear();
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove listeners change it
     * for every user of INSTANCE.
     */
    public List<OnRenewalSsoidListener> getListeners() {
        return listeners;
    }


    public Boolean getAuthorizating() {
        return authorizating;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setAuthorizating(Boolean authorizating) {
        this.authorizating = authorizating;
    }
}
