// Stand-in for the Sankuai NG utils' DataOutput: the java.io.DataOutput writes.
package com.sankuai.ng.common.utils.util.io;

public interface DataOutput extends java.io.DataOutput {
}
