/*
 * Empty PrintService.Callback hooks; subclasses override only those they need.
 */
package com.sankuai.zcm.posprinter;

import android.content.Context;

import java.lang.ref.WeakReference;

public class DefaultPrintCallback implements PrintService.Callback {
  /**
   * Weak reference: the Context may be collected, so get() can return null.
   */
  protected WeakReference<Context> mContextReference;

  public DefaultPrintCallback(Context context) {
    this.mContextReference = new WeakReference<>(context);
  }

  @Override
  public void onPrePrint() {}

  @Override
  public void onPrintException(PrinterException e) {}

  @Override
  public void onPrintSuccess() {}
}
