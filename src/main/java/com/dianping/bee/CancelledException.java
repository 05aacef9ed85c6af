/*
 * Package-private unchecked exception: an IllegalStateException that carries only its message.
 */
package com.dianping.bee;

class CancelledException extends IllegalStateException {

    public CancelledException(String s) {
        super(s);
    }
}
