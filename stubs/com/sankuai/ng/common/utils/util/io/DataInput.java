// Stand-in for the Sankuai NG utils' DataInput: java.io.DataInput plus the count of bytes left to read.
package com.sankuai.ng.common.utils.util.io;

import java.io.IOException;

public interface DataInput extends java.io.DataInput {
    /** Bytes left to read. */
    int available() throws IOException;
}
