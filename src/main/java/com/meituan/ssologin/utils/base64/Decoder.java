package com.meituan.ssologin.utils.base64;

/**
 * Generic decoding contract; implementations report undecodable input by throwing an Exception.
 */
public interface Decoder {
    /**
     * Decode encoded data with the defined encoding scheme
     * and return an Object containing the decoded data.
     *
     * @param source the data to be decoded
     * @return an Object containing the decoded data
     * @throws Exception if the data cannot be decoded
     */
    Object decode(Object source) throws Exception;
}
