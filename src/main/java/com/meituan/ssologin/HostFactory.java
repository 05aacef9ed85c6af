/*
 * Maps a HostType to a Hosts object and keeps it in the static field hosts, so all callers read
 * one shared environment. Each Hosts subclass supplies only a cookie domain and a client id. The
 * shared base builds the login, IAM and web URLs from that domain and scheme(). Call initHost
 * before reading getHosts, or the prod set is used.
 */
package com.meituan.ssologin;

/**
 * The server addresses of each environment. initHost picks the set; hosts holds it.
 */
public class HostFactory {
    /**
     * Prod until initHost runs; initHost swaps in a new object, so a Hosts reference read earlier
     * keeps the old environment.
     */
    public static Hosts hosts = new ProdHosts();

    public static void initHost(HostType hostType) {
        // A null type resets to prod rather than failing.
        if (hostType == null) {
            hosts = new ProdHosts();
            return;
        }
        switch (hostType) {
            case ST:
                hosts = new STHosts();
                break;
            case TEST:
                hosts = new TestHosts();
                break;
            case PPE:
                hosts = new PpeHosts();
                break;
            case DEV:
                hosts = new DevHosts();
                break;
            // PROD lands here, as would any value added to HostType without a case.
            default:
                hosts = new ProdHosts();
                break;
        }
    }

    public static Hosts getHosts() {
        return hosts;
    }

    public abstract static class Hosts {
        /** Domain of the login pages, without scheme: the tgc cookie is set for it. */
        public abstract String getCookieHost();

        public abstract String getLoginClientId();

        public String getLoginHost() {
            return scheme() + getCookieHost() + "/";
        }

        public String getIamHost() {
            return scheme() + "iam." + getCookieHost() + "/";
        }

        /**
         * Unlike the two hosts above, this one has no trailing slash.
         */
        public String getWebHost() {
            return scheme() + getCookieHost();
        }

        protected String scheme() {
            return "https://";
        }
    }

    public static class ProdHosts extends Hosts {
        @Override
        public String getCookieHost() {
            return "ssologin.example";
        }

        @Override
        public String getLoginClientId() {
            return "ssologin-native";
        }
    }

    public static class STHosts extends Hosts {
        @Override
        public String getCookieHost() {
            return "ssologin.st.example";
        }

        @Override
        public String getLoginClientId() {
            return "ssologin-native-st";
        }
    }

    public static class TestHosts extends Hosts {
        @Override
        public String getCookieHost() {
            return "ssologin.test.example";
        }

        @Override
        public String getLoginClientId() {
            return "ssologin-native-test";
        }

        @Override
        protected String scheme() {
            return "http://";
        }
    }

    public static class PpeHosts extends Hosts {
        @Override
        public String getCookieHost() {
            return "ssologin.ppe.example";
        }

        @Override
        public String getLoginClientId() {
            return "ssologin-native-ppe";
        }
    }

    public static class DevHosts extends Hosts {
        @Override
        public String getCookieHost() {
            return "ssologin.dev.example";
        }

        @Override
        public String getLoginClientId() {
            return "ssologin-native-dev";
        }

        @Override
        protected String scheme() {
            return "http://";
        }
    }
}
