/*
 * Carries a single boolean result flag; @Keep stops code shrinking from stripping or renaming it.
 */
package com.dianping.horai.base.cloud.model;

import androidx.annotation.Keep;

@Keep
public class ConfirmUpdateResult {
    
    public boolean result;
    
}
