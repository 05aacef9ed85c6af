/*
 * Factory for AssembleStateObservable; the capacity, 3 by default, only sizes the source list and
 * does not cap it.
 */
package com.meituan.epassport.base.staterx;

public class StateObservable {

    public static AssembleStateObservable assemble() {
        return assemble(3);
    }

    public static AssembleStateObservable assemble(int capacity) {
        return new AssembleStateObservable(capacity);
    }

}
