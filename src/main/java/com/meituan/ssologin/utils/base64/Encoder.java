package com.meituan.ssologin.utils.base64;

/**
 * Generic encoding contract over Object; any failure surfaces as an Exception.
 */
public interface Encoder {
    /**
     * @param source the data to be encoded
     * @return An Object containing the encoded data
     * @throws Exception if the data cannot be encoded
     */
    Object encode(Object source) throws Exception;
}
