/*
 * Turns a response body into a KmpThriftResponseBodyWrapper by reading every byte and storing them
 * without Thrift decoding. It checks the byte count against the declared length. It logs the bytes
 * only when both the base-class flag and HttpLogPrinter debug mode are on. It then saves the log
 * and closes both sources.
 */
package com.sankuai.ng.common.network.convert;

import com.sankuai.ng.common.network.KmpThriftResponseBodyWrapper;
import com.sankuai.ng.common.network.log.HttpLogPrinter;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.retrofit2.Converter;
import com.sankuai.ng.retrofit2.ResponseBody;

import java.io.IOException;
import java.util.Arrays;

import okio.BufferedSource;
import okio.Okio;

/**
 * 特殊的`Converter`：不对响应体做反序列化，只把原始字节放入 {@link KmpThriftResponseBodyWrapper}，
 * 由上层自行反序列化
 */
public final class ErpKmpThriftResponseBodyConverter extends AbstractErpConverter implements Converter<ResponseBody, KmpThriftResponseBodyWrapper> {


    public ErpKmpThriftResponseBodyConverter(boolean enableLog) {
        super(enableLog);
    }

    /**
     * 构造一个Wrapper, 该wrapper提供 对上层的响应体不再有任何拘束,
     * 即没有任何ITFieldEnum的<_Field>字段需要关心
     */
    @Override public KmpThriftResponseBodyWrapper convert(ResponseBody value) throws IOException {

        BufferedSource bufferedSource = Okio.buffer(Okio.source(value.source()));

        byte[] rawBytes = bufferedSource.readByteArray();

        // 读取的长度必须与 Content-Length 一致
        if (value.contentLength() != -1 && value.contentLength() != rawBytes.length) {
            // A contentLength of -1 means the length is unknown, so the check is skipped. For
            // example, a declared 10 with 8 bytes read throws here. This happens before the try
            // block, so the finally block that closes the sources does not run.
            throw new IOException("Content-Length (" + value.contentLength() + ") and stream length (" + rawBytes.length + ") disagree");
        }

        KmpThriftResponseBodyWrapper wrapper;
        try {

            if (isEnableLog() && HttpLogPrinter.isDebug()){
                // Arrays.toString prints each byte as a signed decimal, for example [1, -2, 3].
                HttpLogPrinter.addLog("responseByteString : ", Arrays.toString(rawBytes));
            }

            wrapper = new KmpThriftResponseBodyWrapper();
            wrapper.rawBytes = rawBytes;
        } catch (Exception e) {
            HttpLogPrinter.addLog("ErpKmpThriftResponseBodyConverter::convert error", StringUtils.getStackTraceString(e));
            return null;
        } finally {
            // Runs whether wrapping succeeds or fails, so saveLog always follows any addLog call
            // above.
            HttpLogPrinter.saveLog();

            if (value.source() != null) {
                value.source().close();
            }

            bufferedSource.close();
        }

        return wrapper;

    }
}
