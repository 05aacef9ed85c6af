package com.dianping.imagemanager.base;

public final class R {
    private R(){}
}
