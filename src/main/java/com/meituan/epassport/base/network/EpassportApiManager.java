/*
 * Owns one Retrofit instance, built on the shared CallFactory and Gson converter, with
 * interceptors and RxJava calls on the io scheduler. It caches one API proxy per service
 * interface. Each getApi call also sets whether CallFactory uses the NV network service.
 */
package com.meituan.epassport.base.network;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.MtRetrofitInterceptor;
import com.meituan.epassport.base.network.interceptor.EPassportEnvInterceptor;
import com.meituan.epassport.base.network.interceptor.EPassportParamsInterceptor;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.schedulers.Schedulers;

 public class EpassportApiManager {
     private static volatile EpassportApiManager sInstance;
     private final ConcurrentHashMap<Class<?>, Object> retrofitMap = new ConcurrentHashMap<>();
     /**
      * Starts true, so the NV network service stays off until enableShark is called.
      */
     private final AtomicBoolean disableShark = new AtomicBoolean(true);
     private final Retrofit retrofit;

     private EpassportApiManager() {
         retrofit = new Retrofit.Builder().baseUrl("https://auth.example")
                 .callFactory(CallFactory.getInstance())
                 .addConverterFactory(ConvertFactory.INSTANCE.getGsonConvertFactory())
                 .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                 .addInterceptor(new EPassportParamsInterceptor())
                 .addInterceptor(new EPassportEnvInterceptor())
                 .addInterceptor(new MtRetrofitInterceptor()).build();
     }


     public static EpassportApiManager getInstance() {
         if (sInstance == null) {
             synchronized (EpassportApiManager.class) {
                 if (sInstance == null) {
                     sInstance = new EpassportApiManager();
                 }
             }
         }
         return sInstance;
     }

     @SuppressWarnings("unchecked")
     public <T> T getApi(Class<T> apiService) {
         // Under a race, two threads may both build a proxy, but putIfAbsent keeps the first one,
         // so every caller gets the same cached proxy.
         if (!retrofitMap.containsKey(apiService)) {
             retrofitMap.putIfAbsent(apiService, createApi(apiService));
         }
         // Set again on every getApi call, so enableShark or disableShark takes effect at the next
         // lookup. With shark enabled, the NV network service is still not used until NVGlobal is
         // initialized.
         CallFactory.getInstance().setUseNVNetwork(!disableShark.get() && NVGlobal.isInit());
         return (T) retrofitMap.get(apiService);
     }

     private <T> T createApi(Class<T> apiClazz) {
         return retrofit.create(apiClazz);
     }

     public void enableShark() {
         disableShark.compareAndSet(true, false);
     }

     public void disableShark() {
         disableShark.compareAndSet(false, true);
     }
}
