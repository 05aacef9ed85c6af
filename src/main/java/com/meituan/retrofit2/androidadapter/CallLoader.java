package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.support.v4.content.Loader;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

/**
 * Loader that loads data by running a retrofit Call: the first start enqueues a new call, later
 * starts deliver the kept result (a kept failure is loaded again when errorResume is set); a reset
 * cancels the call in flight.
 *
 * @param <D> View data type.
 */
public class CallLoader<D> extends Loader<Try<D>> {

    /** Makes the call each load runs. */
    public interface CallCreator<D> {
        Call<D> createCall();
    }

    private final CallCreator<D> callCreator;
    private Call<D> call;
    private final boolean errorResume;
    private Try<D> data;

    public CallLoader(Context context, CallCreator<D> callCreator, boolean errorResume) {
        super(context);
        this.callCreator = callCreator;
        this.errorResume = errorResume;
    }

    @Override
    protected void onStartLoading() {
        if (data != null && !data.isSuccess() && errorResume) {
            data = null;
            forceLoad();
        } else if (data != null) {
            deliverResult(data);
        } else if (call == null) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        if (call != null) {
            call.cancel();
        }
        call = callCreator.createCall();
        call.enqueue(new Callback<D>() {
            @Override
            public void onResponse(Call<D> c, Response<D> response) {
                if (response.isSuccessful()) {
                    finish(Try.success(response.body()));
                } else {
                    finish(Try.<D>failure(new java.io.IOException("HTTP " + response.code())));
                }
            }

            @Override
            public void onFailure(Call<D> c, Throwable t) {
                finish(Try.<D>failure(t));
            }
        });
    }

    private void finish(Try<D> result) {
        data = result;
        call = null;
        deliverResult(result);
    }

    @Override
    protected void onReset() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        data = null;
    }
}
