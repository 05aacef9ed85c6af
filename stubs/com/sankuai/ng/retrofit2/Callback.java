// Stand-in for the Sankuai NG retrofit fork's Callback: receives the result of Call.enqueue.
package com.sankuai.ng.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
