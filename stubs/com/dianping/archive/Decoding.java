// Stand-in for the Dianping archive library (com.dianping.archive): a model that reads its members from an Unarchiver.
package com.dianping.archive;

public interface Decoding {
    void decode(Unarchiver unarchiver) throws ArchiveException;
}
