/*
 * Limits how many bees of one named line upload at once. flyABee starts a bee through BeeHive.fly
 * while fewer than the builder's maximum are flying, and otherwise appends it to a first-in,
 * first-out queue. releaseBee, reached from Bee.endFlying with recycle set, frees a slot and
 * starts the oldest waiting bee. The queue and flying list are changed only in synchronized
 * methods.
 */
package com.dianping.bee;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BeeLine {
    private static final String TAG = "BeeLine";

    /**
     * Bees waiting for a slot, oldest first.
     */
    private List<Bee> beeQueue = new LinkedList<Bee>();

    // Should contain the bees that upload.
    private List<Bee> flyingBees = new LinkedList<Bee>();

    private BeeLineBuilder beeLineBuilder;

    BeeLine(BeeLineBuilder builder) {
        this.beeLineBuilder = builder;
    }

    public Bee catchABee() {
        checkState();
        return new Bee(this);
    }

    private void checkState() {
        if (beeLineBuilder == null) {
            throw new IllegalStateException("Bee needs be inited before used.");
        }
    }

    /**
     * Example with getMaxBees of 2: the first two bees start at once, and the third waits in the
     * queue until one of them is released.
     */
    synchronized void flyABee(Bee bee) {
        // 如果没有剩余空间，就先加入队列等待。
        if (!hasMoreSpace()) {
            beeQueue.add(bee);
        } else {
            BeeHive.fly(bee);
            flyingBees.add(bee);
        }
    }

    synchronized void releaseBee(Bee bee) {
        if (BeeHive.isDebug) {
            Log.e(TAG, "A bee is released");
        }
        // Removing a bee that is not in the list changes nothing, but a queued bee can still start
        // if there is space.
        flyingBees.remove(bee);
        if (beeQueue.size() > 0 && hasMoreSpace()) {
            Bee f = beeQueue.remove(0);
            BeeHive.fly(f);
            flyingBees.add(f);
        }
    }

    private boolean hasMoreSpace() {
        // A maximum of zero or below means there is no limit.
        return beeLineBuilder.getMaxBees() <= 0 ? true : flyingBees.size() < beeLineBuilder.getMaxBees();
    }

    /**
     * A null tag matches every bee, and other tags are compared with equals. Waiting bees are
     * cancelled, ended without recycling and removed, because recycling would call releaseBee and
     * change beeQueue under the iterator. Flying bees are only cancelled and removed, so their
     * uploads keep running with callbacks suppressed. No queued bee is started to fill the freed
     * slots.
     */
    public synchronized void releaseBeesByTag(Object targetTag) {
        int count = 0;

        Iterator<Bee> it = beeQueue.iterator();
        while (it.hasNext()) {
            Bee f = it.next();
            if (targetTag == null) {
                f.cancel();
                f.endFlying(false);
                it.remove();
                count++;
            } else if (f.getTag() != null && f.getTag().equals(targetTag)) {
                f.cancel();
                f.endFlying(false);
                it.remove();
                count++;
            }
        }
        if (BeeHive.isDebug) {
            Log.e(TAG, "Cancel " + count + " waiting bees with tag[" + targetTag + "]");
        }

        count = 0;

        it = flyingBees.iterator();
        if (BeeHive.isDebug) {
            Log.e(TAG, flyingBees.size() + " bees are flying.");
        }

        while (it.hasNext()) {
            Bee f = it.next();
            if (targetTag == null) {
                f.cancel();
                it.remove();
                count++;
            } else if (f.getTag() != null && f.getTag().equals(targetTag)) {
                f.cancel();
                it.remove();
                count++;
            }
        }
        if (BeeHive.isDebug) {
            Log.e(TAG, "Cancel " + count + " flying bees with tag[" + targetTag + "]");
        }
    }

    public static interface BeeLineBuilder {

        /**
         * Read on every capacity check, so a changed value takes effect at once.
         */
        int getMaxBees();
    }
}
