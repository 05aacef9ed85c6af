package com.dianping.titans.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards each cached resource file (by its key) against being written while it is read: many readers
 * or one writer at a time.
 */
final class ResourceRWGuarder {
    private static final int WRITING = -1;
    /** key -> number of readers, or WRITING. Keys with no reader and no writer are absent. */
    private static final Map<String, Integer> STATES = new HashMap<>();

    private ResourceRWGuarder() {
    }

    /**
     * read true takes a read mark (false while the key is written); read false gives one back.
     */
    static synchronized boolean checkAndSetRead(String key, boolean read) {
        Integer state = STATES.get(key);
        int count = state == null ? 0 : state;
        if (read) {
            if (count == WRITING) {
                return false;
            }
            STATES.put(key, count + 1);
            return true;
        }
        if (count <= 0) {
            return false;
        }
        if (count == 1) {
            STATES.remove(key);
        } else {
            STATES.put(key, count - 1);
        }
        return true;
    }

    /**
     * Sets the write mark of the key to update when it is now expect. Taking it (false, true) also
     * fails while the key is read.
     */
    static synchronized boolean checkAndSetWrite(String key, boolean expect, boolean update) {
        Integer state = STATES.get(key);
        int count = state == null ? 0 : state;
        boolean writing = count == WRITING;
        if (writing != expect || (update && count > 0)) {
            return false;
        }
        if (update) {
            STATES.put(key, WRITING);
        } else if (writing) {
            STATES.remove(key);
        }
        return true;
    }
}
