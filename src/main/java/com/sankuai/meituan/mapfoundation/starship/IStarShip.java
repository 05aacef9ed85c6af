/*
 * Declares a network client contract with callback-based get and post calls, blocking getSync and
 * postSync variants, and a blocking post whose result carries the status code, headers and body
 * together. Settings are applied through configHttpClient using a Config object, which
 * ConfigBuilder assembles; the builder starts from the same defaults that Config declares.
 * Asynchronous calls report through a Response callback, and cancel takes that same Response
 * object.
 */
package com.sankuai.meituan.mapfoundation.starship;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

public interface IStarShip {

    /**
     * Config fields are package-private, so callers outside this package can set them only through
     * ConfigBuilder.
     */
    void configHttpClient(Config config);

    NetworkChannelType getChannelType();

    <T> void get(String url, Map<String, Object> params, Map<String, Object> headers, Response<T> response);

    <T> void post(String url, Map<String, Object> params, Map<String, Object> headers, IRequest.IRequestBody requestBody, Response<T> response);

    /**
     * Takes the raw Response type, so a callback of any type parameter can be passed.
     */
    void cancel(Response response);


    <T> T getSync(String url, Map<String, Object> params, Map<String, Object> headers, Class<T> clazz)
            throws IOException;

    <T> T postSync(String url, Map<String, Object> params, Map<String, Object> headers, IRequest.IRequestBody requestBody,
                   Class<T> clazz) throws IOException;

    <T> SyncResponse<T> postSyncWithFullResponse(String url, Map<String, Object> params, Map<String, Object> headers,
                                                 IRequest.IRequestBody requestBody, Class<T> clazz)
            throws IOException;

    /**
     * Callback for get and post: onResponse receives the status code, the headers and the body as
     * T, and onFailure receives the exception.
     */
    interface Response<T> {
        void onResponse(int code, Map<String, Object> headers, T response);
        void onFailure(Exception e);
    }

    /**
     * A helper to build an IStarShip.Config
     */
    class ConfigBuilder {

        private boolean useMTChannel = false;
        /**
         * Stored in seconds, as the timeout setter's parameter name says; 30 matches Config's
         * default.
         */
        private long timeout = 30;
        private boolean retryOnConnectionFailure = false;
        /**
         * Stays null unless setLookup is called, and build copies it unchanged.
         */
        Config.Lookup lookup = null;

        public ConfigBuilder useMTChannel(boolean use) {
            this.useMTChannel = use;
            return this;
        }

        public ConfigBuilder timeout(long seconds) {
            this.timeout = seconds;
            return this;
        }

        public ConfigBuilder retryOnConnectionFailure(boolean retry) {
            this.retryOnConnectionFailure = retry;
            return this;
        }

        public ConfigBuilder setLookup(Config.Lookup lookup) {
            this.lookup = lookup;
            return this;
        }

        /**
         * Each call creates a new Config, so one builder can produce several independent configs,
         * and later setter calls do not change configs already built.
         */
        public Config build() {
            Config config = new Config();
            config.useMTChannel = useMTChannel;
            config.timeout = timeout;
            config.retryOnConnectionFailure = retryOnConnectionFailure;
            config.lookup = lookup;
            return config;
        }
    }

    /**
     * The config of IStarShip. It determines which channel will be used and the timeout.
     */
    class Config {
        /**
         * Resolves a host name to a list of addresses; it is plugged into a Config through
         * ConfigBuilder.setLookup.
         */
        public static interface Lookup {
            List<InetAddress> getInetAddressByHostAsync(String host);
        }

        boolean useMTChannel = false;
        long timeout = 30;
        boolean retryOnConnectionFailure = false;
        Lookup lookup = null;
    }

    /**
     * The response of a sync request containing also headers.
     *
     * @param <T> The real type of response body, can be string or bean object.
     */
    class SyncResponse<T> {
        /**
         * All three fields are set once in the constructor; the headers map is stored by
         * reference, not copied.
         */
        private final int code;
        private final Map<String, Object> headers;
        private final T response;

        public SyncResponse(int code, Map<String, Object> headers, T response){
            this.code = code;
            this.headers = headers;
            this.response = response;
        }

        public int getCode() {
            return code;
        }

        public Map<String, Object> getHeaders() {
            return headers;
        }

        public T getResponse() {
            return response;
        }
    }
}
