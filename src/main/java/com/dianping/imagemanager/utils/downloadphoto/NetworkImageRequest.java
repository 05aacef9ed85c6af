package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.MD5Utils;

/**
 * 网络图片加载请求
 *
 */
public class NetworkImageRequest extends BaseImageRequest {
    /**
     * 15 days in milliseconds: 15 * 24 * 60 * 60 * 1000 = 1,296,000,000.
     */
    private static final long DEFAULT_CACHE_TYPE = 15L * 24 * 60 * 60 * 1000;

    private String module;

    private NetworkImageRequest(String url) {
        super(url);
    }

    @Override
    protected void initMemCacheKey() {
        // The processor tag separates processed from unprocessed bitmaps of one URL. Width is not
        // part of the key here, unlike in LocalImageRequest.
        memCacheKey = imageProcessor == null ? url() : url() + "_" + imageProcessor.tag();
    }

    @Override
    protected void initDiskCacheKey() {
        // MD5 of the URL, or null when the URL is null.
        diskCacheKey = url() == null ? null : MD5Utils.getStringMD5(url());
    }

    @Override
    protected void initRequestKey() {
        // The number is appended as text, e.g. url + "1296000000" with the default. The same URL
        // with different cache types gives different request keys.
        requestKey = url() + getCacheType();
    }

    public void setCacheType(long cacheType) {
        this.cacheType = cacheType;
    }

    /**
     * 设置图片模块名称
     * @param imageModule 模块名称
     */
    public void setImageModule(String imageModule) {
        this.module = imageModule;
    }

    /**
     *  获取图片模块
     * @return 模块名称
     */
    public String getImageModule() {
        return module;
    }

    /**
     * 是否允许通过网络抓取
     *
     * @return true: 允许抓取  false: 不支持网络抓取
     */
    public boolean isNetworkEnabled() {
        return isOptionEnabled(4);
    }

    /**
     * 是否使用FIFO
     *
     * @return FIFO
     */
    public boolean isFIFO() {
        return  isOptionEnabled(8);
    }

    /**
     * 是否强制走DP渠道
     *
     * @return true: 强制  false: 不强制
     */
    public boolean isForceDPChannel() {
        return isOptionEnabled(16);
    }

    /**
     * 是否强制走QCloud渠道
     *
     * @return true: 强制  false: 不强制
     */
    public boolean isForceQCloud() {
        return isOptionEnabled(32);
    }

    /**
     * 网络图片加载请求参数构造器
     */
    public static class Builder {

        private final NetworkImageRequest instance;

        /**
         * 网络图片加载请求参数构造器
         * 构造函数并设置图片Url
         *
         * @param url 待下载图片url
         */
        public Builder(String url) {
            instance = new NetworkImageRequest(url);
            // Every request starts with the 15-day value and mask 79. Builder setters called later
            // override them.
            instance.setCacheType(DEFAULT_CACHE_TYPE);
            instance.setRequestOption(79);
        }

        /**
         * 构造器设置图片宽度
         *
         * @param width 图片宽度px
         * @return 构造本身
         */
        public NetworkImageRequest.Builder setWidth(int width) {
            instance.setWidth(width);
            return this;
        }

        /**
         * 构造器设置图片高度
         *
         * @param height 图片高度px
         * @return 构造本身
         */
        public NetworkImageRequest.Builder setHeight(int height) {
            instance.setHeight(height);
            return this;
        }

        /**
         * 构造器设置内容类型
         *
         * @param contentType 内容类型
         * @return 构造本身
         */
        public NetworkImageRequest.Builder setContentType(int contentType) {
            instance.setContentType(contentType);
            return this;
        }

        /**
         *  构造器设置缓存类型
         *
         * @param cacheType 缓存类型
         * @return 构造本身
         */
        public NetworkImageRequest.Builder setCacheType(long cacheType) {
            instance.setCacheType(cacheType);
            return this;
        }

        /**
         * 构造器设置图片配置选项
         *
         * @param mask OPTION_FLAG_XXX
         * @return 构造本身
         * @see BaseImageRequest
         */
        public NetworkImageRequest.Builder setRequestOption(int mask) {
            instance.setRequestOption(mask);
            return this;
        }

        /**
         * 构造器设置是否仅使用硬盘缓存
         *
         * @param isCacheOnly true: 仅使用磁盘缓存  false: 无限制
         * @return 构造本身
         */
        public NetworkImageRequest.Builder setCacheOnly(boolean isCacheOnly) {
            instance.setCacheOnly(isCacheOnly);
            return this;
        }

        /**
         * 设置图片模块
         * @param moduleName 模块id
         * @return 构造本身
         */
        public NetworkImageRequest.Builder setImageModule(String moduleName) {
            instance.setImageModule(moduleName);
            return this;
        }

        /**
         * 构造器设置图片后处理器
         *
         * @param processor 图片后处理器
         * @return 构造本身
         */
        public NetworkImageRequest.Builder setImageProcessor(ImageProcessor processor) {
            instance.setImageProcessor(processor);
            return this;
        }

        /**
         * 设置是否需要对整体应用性能进行监控
         *
         * @param isMonitorEnabled true: 做监控  false: 不做监控
         * @return 构造本身
         */
        public Builder setMonitorPerfEnabled(boolean isMonitorEnabled) {
            instance.setMonitorPerfEnabled(isMonitorEnabled);
            return this;
        }

        /**
         * 构建网络图片请求参数实例
         *
         * @return 网络图片请求参数实例
         */
        public NetworkImageRequest build() {
            return instance;
        }

    }

}
