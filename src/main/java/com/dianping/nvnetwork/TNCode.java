package com.dianping.nvnetwork;

// 隧道错误码
public class TNCode {

    // 发送给Server
    public final static int TUNNEL_CODE_SENT_TO_SERVER = 9999;

    // 返回时超时
    public final static int TUNNEL_CODE_RECEIVER_TIMEOUT = 9998;


    /**
     * 本地关闭cip (Connect Init Packet) 通道
     */
    public final static int TUNNEL_CODE_CLOSE_CIP_TUNNEL = -1;

    /**
     * 服务器解析错误请求, 以安全的方式重试
     */
    public final static int TUNNEL_CODE_SERVER_REQUEST_RETRY_SAFELY = -2;

    /**
     * 服务器解包身份校验错误
     */
    public final static int TUNNEL_CODE_SERVER_MAC_FAIL = -4;

    /**
     * 服务器校验包成功, 解码包头失败
     */
    public final static int TUNNEL_CODE_SERVER_MAC_OK_HEAD_DECODE_FAIL = -5;

    // 接入点被去掉了
    public final static int TUNNEL_CODE_ACCESS_POINT_REMOVED = -101;

    // 服务器hpack失败
    public final static int TUNNEL_CODE_SERVER_HPACK_FAILED = -102;

    // 服务器关闭了hpack
    public final static int TUNNEL_CODE_SERVER_CLOSE_HPACK = -103;


    // tunnel已经关闭，未握手,
    public final static int TUNNEL_CODE_EXIT = -150;

    // tunnel已经关闭，未握手,
    public final static int TUNNEL_CODE_NO_CONNECTED = -150;

    // tunnel 重试等待超时
    public final static int TUNNEL_CODE_TIMEOUT = -151;
    
    // tunnel 没有可用connection
    public final static int TUNNEL_CODE_BREAK = -152;

    // 等待握手完成
    public final static int TUNNEL_CODE_WAIT_SECURE_TIME = -153;

    // 等待空闲connection
    public final static int TUNNEL_CODE_WAIT_TIME = -157;

    // 握手包过期
    public final static int TUNNEL_CODE_ERROR_B2EXPIRED = -140;


    // 握手申请的tid不存在
    public final static int TUNNEL_CODE_ERROR_TIDNOEXIST = -141;

    // 握手申请的b2不存在
    public final static int TUNNEL_CODE_ERROR_B2NOEXIST = -142;

    // 握手超时
    public final static int TUNNEL_CODE_ERROR_TIMEOUT = -143;

    // 握手异常
    public final static int TUNNEL_CODE_ERROR_EXCEPTION = -144;

    // 取秘钥key失败
    public final static int TUNNEL_CODE_ERROR_CREATEKEY = -145;

    // 没有握手成功
    public final static int TUNNEL_CODE_NO_SECURE = -146;

    // 握手签名错误
    public final static int TUNNEL_CODE_ERROR_SIGNKEY = -147;

    // 握手返回解码错误
    public final static int TUNNEL_CODE_ERROR_DECODING = -148;

    // 隧道发送给服务器的包超过最大限制
    public final static int TUNNEL_CODE_SEND_FULL = -155;

    // 隧道发送失败
    public final static int TUNNEL_CODE_SEND_FAIL = -154;

    // 服务器发包异常
    public final static int TUNNEL_CODE_SERVER_SEND_ERROR = -162;

    // 其他内部错误
    public final static int TUNNEL_CODE_ERROR_INNER = -170;


}
