// Stand-in for the Snare crash catcher's SnareConfig: which watchdogs are asked for (kept as flags; nothing is
// watched or sent).
package com.meituan.snare;

public class SnareConfig {
    private boolean fdWatchDog;
    private boolean memoryWatchDog;
    private boolean threadWatchDog;

    public SnareConfig enableFDWatchDog() {
        fdWatchDog = true;
        return this;
    }

    public SnareConfig enableMemoryWatchDog() {
        memoryWatchDog = true;
        return this;
    }

    public SnareConfig enableThreadWatchDog() {
        threadWatchDog = true;
        return this;
    }

    @Override
    public String toString() {
        return "SnareConfig{fd=" + fdWatchDog + ", memory=" + memoryWatchDog + ", thread=" + threadWatchDog + "}";
    }
}
