package com.dianping.horai.base.initapplication;

/**
 * A module that follows the queue service: started with it, stopped with it, released with the app.
 */
public interface IServiceManager {

    void onStart();

    void onStop();

    void onRelease();
}
