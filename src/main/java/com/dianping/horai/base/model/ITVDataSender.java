/*
 * Defines the integer codes that tag socket messages between a client and a TV, and the sends a
 * client can make once connected. Codes in the 1000s cover connection state and checks, and codes
 * in the 2000s carry content, with direction noted where the comments give it. Most send methods
 * take a ready-made string payload. setReply installs the ITVReply that answers go back through.
 */
package com.dianping.horai.base.model;

/**
 * 连接TV后的通信操作
 */

public interface ITVDataSender {
    // TV-->CLIENT
    int SOCKET_CODE_SEND_SHOP_VERSION = 1001;//发送波段号和版本信息
    int SOCKET_CODE_CONNECTED = 1002;//已经连接
    int SOCKET_CODE_SEND_DISCONNECT = 1003;//将数据库连接中的对应连接置为不可用
    int SOCKET_CODE_ALREADY_CONNECTED = 1004;//TV另一个线程已经连接，将此线程断开
    int SOCKET_CODE_MD5_ERROR = 1005;//MD5校验出错

    int SOCKET_CODE_SEND_QUEUELIST = 2001;//发送排队信息
    int SOCKET_CODE_SEND_CONFIG = 2002;//发送变更后的显示配置
    int SOCKET_CODE_SEND_TIPLIST = 2003;//发送小贴士列表
    int CODE_FONT_CONFIG = 2004;//发送字体缩放系数
    int CODE_SHOW_QRCODE = 2005;//发送二维码显示配置
    int SOCKET_CODE_SEND_QUEUE = 2006;//发送排号信息
    int SOCKET_CODE_SEND_REPLAY_HEART = 2007;//回复心跳包
    int CODE_SEND_TIME_TEST = 2008;   //发送高精度时间
    /**
     * The 2000s codes are not declared in numeric order: 2009 is unassigned and 2013 sits between
     * 2010 and 2011, so check the whole list before choosing a new value.
     */
    int CODE_TV_DISCONNECT = 2010;//主动断开连接
    int CODE_CHECKOUT_CALL_PACKAGE = 2013;//切换到呼号界面
    int CODE_RECOMMAND = 2011;//CLIENT->TV 显示底部跑马灯
    int CODE_CALL_NUM = 2012;//显示呼叫包间

    int CODE_STOP_CALL_NUM = 2014;//CLIENT->TV 停止呼叫
    int CODE_VIDEOS = 2015;//CLIENT || TV -> TV 发送视频路径
    int CODE_VIDEO_FROM_TV = 2016;//下载好的视频，从TV 注册到CLIENT
    int CODE_MEDIA_INFO = 2017;//其他异常需要告知TV


    int CODE_UPDATE_MEDIA_LIST = 2018;//更新媒体列表

    /**
     * The interface fixes no format for these String payloads; they are passed on as given.
     */
    void sendConfig(String info);

    void sendTips(String info);

    void sendFontSize(String info);

    void sendQRCodeConfig(String info);

    void sendQueueInfoList();

    void sendShopInfoTo2TV();

    void sendTVVersionInfo2TV();

    void sendCallPackage(long delayTime);

    void sendCallNum(String data);

    void sendStopCallNum();

    void sendRecommand(boolean isShow, String tips, String fontSize);

    /**
     * Unlike the other sends, this one takes its message code as an argument instead of fixing it.
     */
    void sendVideoInfos(int code, String data);

    /**
     * Sets the reply channel used for responses; call it before relying on any reply.
     */
    void setReply(ITVReply iTVReply);

    void disConnect(String info);

}
