/*
 * Supplies the KNB web manager's environment and white-set implementations and the
 * AbstractJSBPerformer used by the Titans adapter.
 */
package com.dianping.edmobile.base.iconfigs;

import com.dianping.titansadapter.AbstractJSBPerformer;
import com.sankuai.meituan.android.knb.KNBWebManager;

public interface IKNBConfig {
    KNBWebManager.IEnvironment getEnvironmentImpl();

    KNBWebManager.IWhiteSet getWhiteSetImpl();

    AbstractJSBPerformer getAbstractJSBPerformer();
}
