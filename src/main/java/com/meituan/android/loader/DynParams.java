/*
 * Gathers library names across any number of withSoFileParams calls, appending in call order and
 * keeping duplicates. build takes an unmodifiable snapshot, so later calls on the same builder do
 * not change DynParams already built.
 */
package com.meituan.android.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Which dynamic libraries a fetch is about. */
public class DynParams {
    private final List<String> soFiles;

    private DynParams(List<String> soFiles) {
        this.soFiles = soFiles;
    }

    public List<String> getSoFiles() {
        return soFiles;
    }

    public static class DynParamsBuilder {
        private final List<String> soFiles = new ArrayList<>();

        public DynParamsBuilder withSoFileParams(List<String> names) {
            // A null list is skipped, so build can return an empty list.
            if (names != null) {
                soFiles.addAll(names);
            }
            return this;
        }

        public DynParams build() {
            return new DynParams(Collections.unmodifiableList(new ArrayList<>(soFiles)));
        }
    }
}
