package com.dianping.crashreport;

public final class R {
    private R() {
    }
}
