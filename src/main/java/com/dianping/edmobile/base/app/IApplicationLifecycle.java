/*
 * Four no-argument callbacks for application pause, resume, start and stop.
 */
package com.dianping.edmobile.base.app;

public interface IApplicationLifecycle {

    abstract void onApplicationPause();

    abstract void onApplicationResume();

    abstract void onApplicationStart();

    abstract void onApplicationStop();
}
