package com.sankuai.meituan.mapfoundation.starship.interceptor;

import com.dianping.nvnetwork.RxInterceptor;

/** An NV interceptor that reports each request to CAT. */
public interface CatInterceptor extends RxInterceptor {
}
