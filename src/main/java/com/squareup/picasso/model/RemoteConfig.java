/*
 * A plain holder for remotely supplied switches, a log rate and a host set. The alpha switches are
 * volatile so reads on other threads see updates.
 */
package com.squareup.picasso.model;

import java.util.Set;

public class RemoteConfig {
    public int monitorLogRate;
    public boolean http2Switch;
    public volatile boolean serverAlphaSwitch;
    public volatile boolean clientAlphaSwitch;
    public Set<String> hostSet;

    public RemoteConfig() {

    }
}
