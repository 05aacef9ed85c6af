// Stand-in for the KNB web container's DefaultWhiteSetImpl: the default host whitelist.
package com.sankuai.meituan.android.knb.impl;

import com.sankuai.meituan.android.knb.KNBWebManager;

public class DefaultWhiteSetImpl implements KNBWebManager.IWhiteSet {
}
