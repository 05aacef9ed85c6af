package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;

/**
 * 本地图片加载请求
 *
 */
public class LocalImageRequest extends BaseImageRequest {

    private int imageId;

    /**
     * 构造函数
     *
     * @param url 本地图片url路径
     */
    private LocalImageRequest(String url) {
        super(url);
    }

    /**
     * The key includes width, so the same path decoded at different widths is cached separately.
     * The processor tag separates processed from unprocessed bitmaps. Height is not part of any
     * key.
     */
    @Override
    protected void initMemCacheKey() {
        if (imageProcessor == null) {
            memCacheKey = url() + "_" + width;
        } else {
            memCacheKey = url() + "_" + width + "_" + imageProcessor.tag();
        }
    }

    /**
     * Local files are read directly and have no disk-cache entry.
     */
    @Override
    protected void initDiskCacheKey() {
        diskCacheKey = null;
    }

    @Override
    protected void initRequestKey() {
        requestKey = url() + "_" + width;
    }

    /**
     * 设置本地图片id
     *
     * @param id 图片id
     */
    public void setImageId(int id) {
        this.imageId = id;
    }

    /**
     * 获取本地图片id
     *
     * @return 本地图片id
     */
    public int getImageId() {
        return imageId;
    }

    /**
     * 本地图片加载请求参数构造器
     */
    public static class Builder {
        private final LocalImageRequest instance;

        /**
         * 本地图片请求参数构造器
         * 构造并设置本地图片url
         *
         * @param url 本地图片url路径
         */
        public Builder(String url) {
            instance = new LocalImageRequest(url);
            // 79 is the default option mask, the same one NetworkImageRequest.Builder starts from.
            instance.setRequestOption(79);
        }

        /**
         * 构造器设置图片id
         *
         * @param id 本地图片id
         * @return 构造本身
         */
        public Builder setImageId(int id) {
            instance.setImageId(id);
            return this;
        }

        /**
         * 构造器设置图片宽度
         *
         * @param width 图片宽度px
         * @return 构造本身
         */
        public Builder setWidth(int width) {
            instance.setWidth(width);
            return this;
        }

        /**
         * 构造器设置图片高度
         *
         * @param height 图片高度px
         * @return 构造本身
         */
        public Builder setHeight(int height) {
            instance.setHeight(height);
            return this;
        }

        /**
         * 构造器根据内容类型来设置内容
         *
         * @param contentType 内容类型
         * @return 构造本身
         */
        public Builder setContentType(int contentType) {
            instance.setContentType(contentType);
            return this;
        }

        /**
         * 构造器设置图片后处理器
         *
         * @param processor 后处理器
         * @return 构造本身
         */
        public Builder setImageProcessor(ImageProcessor processor) {
            instance.setImageProcessor(processor);
            return this;
        }

        /**
         * 构造器设置图片请求参数
         *
         * @param mask 参数
         * @return 构造本身
         * @see BaseImageRequest
         */
        public Builder setRequestOption(int mask) {
            instance.setRequestOption(mask);
            return this;
        }

        /**
         * 构建本地图片加载请求参数
         *
         * @return 本地图片加载请求参数
         */
        public LocalImageRequest build() {
            return instance;
        }
    }

}
