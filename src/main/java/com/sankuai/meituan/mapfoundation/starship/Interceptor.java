package com.sankuai.meituan.mapfoundation.starship;

import java.io.IOException;

/** Sees each starship request and may change it or its response. */
public interface Interceptor {
    IResponse intercept(Chain chain) throws IOException;

    interface Chain {
        IRequest request();

        IResponse proceed(IRequest request) throws IOException;
    }
}
