/*
 * Declares a FileProvider subclass that adds nothing beyond the support-library behavior.
 */
package com.dianping.horai.base;

import android.support.v4.content.FileProvider;

public class UpgradeFileProvider extends FileProvider {

}
