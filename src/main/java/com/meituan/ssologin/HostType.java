package com.meituan.ssologin;

/**
 * Which server environment the SSO login talks to.
 */
public enum HostType {
    PROD, ST, TEST, PPE, DEV
}
