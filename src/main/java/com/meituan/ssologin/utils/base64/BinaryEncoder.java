package com.meituan.ssologin.utils.base64;

/**
 * Byte-array specialization of Encoder, so encoded output keeps the byte[] type.
 */
public interface BinaryEncoder extends Encoder {

    /**
     * Encode byte array data with the defined encoding scheme.
     *
     * @param source Data to be encoded
     * @return A byte array containing the encoded data
     * @throws Exception An encoder exception is thrown upon failure to encode
     */
    byte[] encode(byte[] source) throws Exception;
}
