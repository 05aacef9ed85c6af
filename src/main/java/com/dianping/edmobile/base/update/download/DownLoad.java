/*
 * Describes one file download: URL, headers, body, save path, name, type and flags, created
 * through the nested Builder. Builder collects values with chained setters, and build copies them
 * into a DownLoad, freezing the header builder into Headers. newBuilder goes the other way,
 * copying every field back into a Builder, so a variant can be made without touching the original.
 * cacheControl is parsed from the frozen headers on first request and kept for later calls.
 */
package com.dianping.edmobile.base.update.download;

import android.content.Context;

import com.dianping.edmobile.base.update.core.UpdateType;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public final class DownLoad<T extends com.dianping.edmobile.base.update.download.DownLoad> {

    protected int type;
    protected String url;
    protected String name;
    protected int channel;
    protected Headers headers;
    protected RequestBody body;

    /**
     * 下载时，下载文件的默认路径
     */
    private String savepath;
    private String userAgent;
    protected Object tag;
    private Context context;

    private boolean implicit;
    private boolean initiative;

    /**
     * Written lazily by cacheControl(); volatile so a value stored by one thread is seen by
     * others.
     */
    private volatile CacheControl cacheControl;
    private DownLoad(Builder<?> builder) {
        this.url = builder.url;
        this.type = builder.type;
        this.body = builder.body;
        this.context = builder.context;
        this.savepath = builder.savepath;
        this.channel = builder.channel;
        this.implicit = builder.implicit;
        this.initiative = builder.initiative;
        this.userAgent = builder.userAgent;
        this.name = builder.name;
        // Freezes the builder's headers, so later header calls on the same Builder do not change
        // this DownLoad.
        this.headers = builder.headers.build();
        // Without a tag the download tags itself, so getTag and tag never return null.
        this.tag = builder.tag != null ? builder.tag : this;
        // Replaces the value set above: a type of 0 falls back to UpdateType.Visibility's ordinal,
        // and any other value is kept, so type 2 stays 2.
        this.type = builder.type != 0 ? builder.type : UpdateType.Visibility.ordinal();
    }

    protected String url() {
        return url;
    }

    protected int type() {
        return type;
    }

    protected String getUrl() {
        return url;
    }

    protected int getType() {
        return type;
    }

    protected String getName(){
        return name;
    }

    protected String getSavepath() {
        return savepath;
    }

    public Object getTag() {
        return tag;
    }

    protected boolean isimplicit() {
        return implicit;
    }

    protected boolean isInitiative() {
        return initiative;
    }

    public Context getContext() {
        return this.context;
    }
    public Object tag() {
        return this.tag;
    }

    public String start() {
        return start(this);
    }

    public String reStart() {
        return start(this);
    }

    protected String start(com.dianping.edmobile.base.update.download.DownLoad download){

        return null;
    }

    public void cancel(boolean force) {

    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Reads the field once into a local so the check and the return see the same value; the first
     * call parses the headers and stores the result.
     */
    public   CacheControl cacheControl(){
        CacheControl result = cacheControl;
        return result != null ? result : (this.cacheControl = CacheControl.parse(headers));
    }


    /**
     * T is the concrete builder type, so chained setters return it without casts; a new Builder
     * starts with the Visibility ordinal as type and empty headers.
     */
    public static class Builder<T extends Builder> implements DownLoadBuilder{
        private String url;
        private String name;
        private int type;
        private Headers.Builder headers;
        private RequestBody body;
        private Context context;
        private String savepath;
        private Object tag;
        private int channel;
        private boolean implicit = false;
        private boolean initiative = true;
        private String userAgent;

        public Builder() {
            this.type = UpdateType.Visibility.ordinal();
            this.headers = new Headers.Builder();

        }

        /**
         * Copies every field of an existing download; headers become an editable copy, so edits
         * here leave the source download's headers untouched.
         */
        private Builder(DownLoad download) {
            this.url = download.url;
            this.type = download.type;
            this.body = download.body;
            this.tag = download.tag;
            this.name = download.name;
            this.savepath =download.savepath;
            this.context = download.context;
            this.channel = download.channel;
            this.implicit = download.implicit;
            this.initiative = download.initiative;
            this.userAgent = download.userAgent;
            this.headers = download.headers.newBuilder();

        }

        /**
         * HttpUrl.parse returns null for anything that is not an http or https URL, so such values
         * throw NullPointerException and leave the previous url in place.
         */
        public T url(String url) {
            if (HttpUrl.parse(url) == null||HttpUrl.parse(url).url() == null) {
                throw  new NullPointerException("downLoad url can`t  null or must be Http url!");
            }

            this.url = url;
            return (T) this;
        }

        public T tag(Object tag) {
            this.tag = tag;
            return (T) this;
        }

        public T name(String name){
            this.name = name;
            return (T) this;
        }

        public T savePath(String savePath) {
            this.savepath = savePath;
            return (T) this;
        }

        public T type(int type) {
            this.type = type;
            return (T) this;
        }

        public T isImplicit(boolean implicit) {
            this.implicit = implicit;
            return (T) this;
        }

        public T isInitiative(boolean initiative) {
            this.initiative = initiative;
            return (T) this;
        }

        /**
         * Adds to the existing headers; a repeated name gives a second entry instead of replacing
         * the first.
         */
        public T header(String name, String value) {
            this.headers.add(name,value);
            return (T) this;
        }
        //清空原有HEADS添加新的HEADS
        public T headers(Headers headers) {
            this.headers = headers.newBuilder();
            return (T) this;
        }
        //保留原有head 添加新的head
        public T addHeaders(String name,String value){
            this.headers.add(name,value);
            return (T) this;
        }



        /**
         * Stores the application context rather than c, so a long-held download does not keep an
         * Activity alive; c must not be null.
         */
        public com.dianping.edmobile.base.update.download.DownLoad build(Context c){
            this.context = c.getApplicationContext();
            return new DownLoad(this);
        }

    }

    /**
     * Relies on url having passed the check in Builder.url, which ensures parse returns a non-null
     * value.
     */
    public boolean isHttps() {
        return HttpUrl.parse(url).isHttps();
    }

    public com.dianping.edmobile.base.update.download.DownLoad creatNomalClient() {
        return this;
    }

}
