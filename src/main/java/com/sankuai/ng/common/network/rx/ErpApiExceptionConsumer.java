/*
 * RxJava error consumer that turns any Throwable into an ApiException through ExceptionHandleUtils
 * and passes it to the subclass's onError.
 */
package com.sankuai.ng.common.network.rx;

import com.sankuai.ng.common.network.exception.ApiException;

import io.reactivex.functions.Consumer;

public abstract class ErpApiExceptionConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        onError(ExceptionHandleUtils.transformerException(throwable));
    }

    public abstract void onError(ApiException ex);

}
