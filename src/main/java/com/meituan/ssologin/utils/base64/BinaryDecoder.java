package com.meituan.ssologin.utils.base64;

/**
 * Provides the highest level of abstraction measure for Decoder by ensuring the
 * decode operation maintains types.
 */
public interface BinaryDecoder extends Decoder {

    /**
     * Reverse the binary encoding operations to return the original byte array.
     *
     * @param source the byte array to decode
     * @return A decoded byte array
     * @throws Exception A decoder exception can be thrown for any number of reasons.
     *                   Some good candidates are that the character encoding of the
     *                   original data was improperly reverted or the value to be
     *                   decoded is not actually binary format.
     */
    byte[] decode(byte[] source) throws Exception;

}
