/*
 * Turns a Retrofit callback for a BaseResModel envelope into the two-method Result contract that
 * subclasses implement. The envelope's code decides the outcome, and a 403 logs the account out
 * instead of reporting back.
 */
package com.dianping.horai.base.net;

import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.net.model.BaseResModel;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

public abstract class BaseResCallback<T> implements Callback<BaseResModel<T>>, Result<T> {

  /**
   * This is the fallback message for a missing response or body, where the server sent no message
   * of its own.
   */
  private static String ERROR_MESSAGE = "获取数据异常";

  private static final int LOGIN_INVALID = 403;
  private static final int SUCCESS_CODE = 200;

  @Override
  public void onResponse(
      Call<BaseResModel<T>> call, Response<BaseResModel<T>> response) {
    if (response != null) {
      // A body is required. After that only the envelope's code decides: 403 passes msg and code
      // to logout and neither onSuccess nor onError runs, 200 unwraps data, and any other code
      // goes to onError with the server's code and msg.
      BaseResModel resultBean = response.body();
      if (resultBean == null) {
        onError(-2, ERROR_MESSAGE);
      } else if (resultBean.code == LOGIN_INVALID) {
        // 凭证失效，直接退出
        HoraiAccountManager.getInstance().logout(resultBean.msg, resultBean.code);
      } else if (resultBean.code != SUCCESS_CODE) {
        onError(resultBean.code, resultBean.msg);
      } else {
        onSuccess((T) resultBean.data);
      }
    } else {
      // -1 marks a null response, while -2 covers both a null body and a transport failure.
      onError(-1, ERROR_MESSAGE);
    }
  }

  @Override
  public void onFailure(Call<BaseResModel<T>> call, Throwable t) {
    onError(-2, "网络异常");
  }
}
