/*
 * Holds the image loader's cache settings: sizes and on/off switches for the memory and disk
 * caches, plus whether a video thumbnail is wanted. Builder starts from the Constants defaults and
 * copies its values into a fresh Config on each build, so one Builder can produce several
 * independent Configs. A Config made with new Config() instead has zero sizes and both caches off.
 */
package com.meituan.epassport.manage.utils.imageloader;

/**
 * 图片配置类
 * Config config = new Config.Builder()
 * .setMemoryCacheEnable(true)
 * .setDiskCacheEnable(true)
 * .build();
 */
public class Config {
    // 硬盘缓存大小
    private int diskCacheMaxSize;
    // 内存缓存大小
    private int memoryCacheMaxSize;

    // 是否缓存到内存
    private boolean memoryCacheEnable;

    // 是否缓存到硬盘
    private boolean diskCacheEnable;

    //是否是获取视频缩略图
    private boolean isVideoThumb = false;

    public int getDiskCacheMaxSize() {
        return diskCacheMaxSize;
    }

    public int getMemoryCacheMaxSize() {
        return memoryCacheMaxSize;
    }

    public boolean isDiskCacheEnable() {
        return diskCacheEnable;
    }

    public boolean isMemoryCacheEnable() {
        return memoryCacheEnable;
    }

    public boolean isVideoThumb() {
        return isVideoThumb;
    }

    /**
     * This is the only mutator on a built Config, so the video-thumbnail flag can change after
     * build.
     */
    public void setVideoThumb(boolean videoThumb) {
        isVideoThumb = videoThumb;
    }

    // 构建器
    public static class Builder {

        Config config;

        public Builder() {

        }

        /**
         * Both sizes default to 1024 * 1024 * 250, which is 262,144,000.
         */
        private int diskCacheMaxSize = Constants.DEFAULT_DISK_CACHE_MAX_SIZE;

        private int memoryCacheMaxSize = Constants.DEFAULT_MEMORY_CACHE_MAX_SIZE;

        /**
         * Both caches start enabled and the video-thumbnail flag starts off.
         */
        private boolean diskCacheEnable = true;

        private boolean memoryCacheEnable = true;

        private boolean isVideoThumb = false;

        public Builder setDiskCacheMaxSize(int diskCacheMaxSize) {
            this.diskCacheMaxSize = diskCacheMaxSize;
            return this;
        }

        public Builder setMemoryCacheMaxSize(int memoryCacheMaxSize) {
            this.memoryCacheMaxSize = memoryCacheMaxSize;
            return this;
        }

        public Builder setDiskCacheEnable(boolean diskCacheEnable) {
            this.diskCacheEnable = diskCacheEnable;
            return this;
        }

        public Builder setMemoryCacheEnable(boolean memoryCacheEnable) {
            this.memoryCacheEnable = memoryCacheEnable;
            return this;
        }

        public Builder setVideoThumb(boolean isVideoThumb) {
            this.isVideoThumb = isVideoThumb;
            return this;
        }

        /**
         * Later setter calls on this Builder do not affect Configs already built.
         */
        public Config build() {
            Config config = new Config();
            config.diskCacheEnable = diskCacheEnable;
            config.diskCacheMaxSize = diskCacheMaxSize;
            config.memoryCacheEnable = memoryCacheEnable;
            config.memoryCacheMaxSize = memoryCacheMaxSize;
            config.isVideoThumb = isVideoThumb;
            return config;
        }
    }
}
