package com.dianping.bee;

/**
 * flyPrepare runs on the thread that calls Bee.prepareFly. The other callbacks arrive on the main
 * thread through BeeHive's handler, and after cancel flying and flyEnd are no longer delivered.
 */
public interface FlyListener {
    /**
     * Be called before flying.
     * A callback method that should be called before flying.
     * 
     * You can start some preparation before flying.
     * Note:You should remember to call {@link Bee#startFlying()} before starting uploading.
     * 
     * @param bee
     * @return return true if you want to go ahead with the fly, otherwise you can return false to
     *         cancel the fly.
     */
    boolean flyPrepare(Bee bee);

    /**
     * Be started the flying.
     * Be called when the uploading started.
     * 
     * @param bee
     */
    void flyStart(Bee bee);

    /**
     * A callback method that called to report the flying progress.
     * 
     * @param flyed the size that have already uploaded.
     * @param total
     */
    void flying(Bee bee, int flyed, int total);

    /**
     * A callback method that called when the uploading is finished.
     * 
     * @param bee
     */
    void flyEnd(Bee bee);
}
