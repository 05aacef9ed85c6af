// Stand-in for the Dianping archive library (com.dianping.archive): thrown when an archive can't be read.
package com.dianping.archive;

public class ArchiveException extends Exception {
    public ArchiveException(String message) {
        super(message);
    }
}
