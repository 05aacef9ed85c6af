package com.meituan.android.mtnb;

/** A native command that answers a web page (the page's activity comes from the JS bridge). */
public abstract class JsAbstractWebviewCodeCommand extends JsAbstractNativeCommand {
}
