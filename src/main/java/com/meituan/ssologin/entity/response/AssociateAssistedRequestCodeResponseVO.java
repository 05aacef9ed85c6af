package com.meituan.ssologin.entity.response;

/**
 * Reply of the assisted-login check: status 1 means assisted login applies, with its page url and ticket.
 */
public class AssociateAssistedRequestCodeResponseVO {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int status;
        private String url;
        private String ticket;

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public String getTicket() {
            return ticket;
        }
    }
}
