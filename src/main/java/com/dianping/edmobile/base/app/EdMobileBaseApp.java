/*
 * Application base class that stores itself in a static singleton, asks the subclass for its
 * environment through setEnvironment, and hands all startup work to EdMobileAppCompat.onCreate.
 * The callback passed there routes back into the overridable hooks calledBeforeAll,
 * initIfNeedAllProcess, initIfNeedMainProcess and calledAfterAll; when and in what order these run
 * is decided by EdMobileAppCompat. The protected init methods each forward to the
 * EdMobileAppCompat static of the same name. The IApplicationLifecycle callbacks are empty
 * defaults for subclasses to override.
 */
package com.dianping.edmobile.base.app;

import android.support.multidex.MultiDexApplication;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.edmobile.base.IEnvironment;

//只做代理，不做任何初始化的工作，初始化都是在EdMobileAppCompat里实现
//客户端通过setEnvironment设置环境
@Deprecated
public abstract class EdMobileBaseApp extends MultiDexApplication implements IApplicationLifecycle {

    protected IEnvironment environment;

    private static EdMobileBaseApp instance;

    /**
     * Usable only after onCreate has assigned the static; any earlier call, such as from a field
     * initializer or a ContentProvider, throws.
     */
    public static EdMobileBaseApp instance(){
        if(instance == null) {
            throw new IllegalStateException("Application has not been created");
        }
        return instance;
    }

    protected abstract IEnvironment setEnvironment();

    /**
     * Throws both before onCreate has run and when the subclass's setEnvironment returned null.
     */
    public IEnvironment getEnvironment(){
        if(environment == null) {
            throw new IllegalArgumentException("You must impl setEnvironment method");
        }
        return environment;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // The singleton must be set before the callbacks below can run, because each of them
        // resolves the app through instance().
        instance = this;
        environment = setEnvironment();
        // The anonymous callback only relays to this app's hooks, so subclasses customise startup
        // by overriding those hooks.
        EdMobileAppCompat.onCreate(instance, environment, new EdMobileAppCompat.OnCreateApplication() {
            @Override
            public void calledBeforeAll() {
                instance().calledBeforeAll();
            }

            @Override
            public void initAll() {
                instance().initIfNeedAllProcess();
            }

            @Override
            public void initMainProcess() {
                instance().initIfNeedMainProcess();
            }

            @Override
            public void calledAfterAll() {
                instance().calledAfterAll();
            }
        }, this);
    }

    protected final void initMainProcess() {
        EdMobileAppCompat.initMainProcess(this);
    }

    protected final void initAll() {
        EdMobileAppCompat.initAll(instance());
    }

    protected void initIfNeedMainProcess() {
        EdMobileAppCompat.initIfNeedMainProcess();
    }

    protected void initIfNeedAllProcess() {
        EdMobileAppCompat.initIfNeedAllProcess();
    }

    protected void initNVNet() {
        EdMobileAppCompat.initNVNet();
    }

    protected void initNovaCodeLog() {
        EdMobileAppCompat.initNovaCodeLog();
    }

    protected void initUpdate() {
        EdMobileAppCompat.initUpdate();
    }

    protected void initMApi() {
        // Replaces the value copied at construction with the service that
        // EdMobileAppCompat.initMApi returns.
        mApiService = EdMobileAppCompat.initMApi();
    }

    protected void initMetric() {
        EdMobileAppCompat.initMetric();
    }

    protected void initKnb() {
        EdMobileAppCompat.initKnb();
    }

    protected void initLx() {
        EdMobileAppCompat.initLx();
    }

    protected void initEpassPort() {
        EdMobileAppCompat.initEpassPort();
    }

    protected void calledAfterAll() {

    }

    protected void calledBeforeAll() {

    }

    /**
     * This initializer runs when the object is constructed, before onCreate, so it holds whatever
     * EdMobileAppCompat.mApiService is at that moment until initMApi overwrites it.
     */
    protected MApiService mApiService = EdMobileAppCompat.mApiService;

    public void onApplicationPause(){

    }

    public void onApplicationResume(){

    }

    public void onApplicationStart(){

    }

    public void onApplicationStop(){

    }
}
