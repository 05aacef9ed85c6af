/*
 * Describes one image load: the URL, target width and height, content type, an optional
 * ImageProcessor, a cache type, and an int of MASK_* bit flags that decides which sources and
 * bitmap format apply. Subclasses supply the memory, disk and request keys through the init*
 * hooks, and the getters call each hook once, on first use. The option word starts at zero, with
 * every flag off, until setRequestOption or setCacheOnly changes it.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;

public abstract class BaseImageRequest {
    
    public static final int MASK_MEMORY_CACHE = 1;
    /**
     * Each mask is a single bit shifted from 1, so MASK_NETWORK is 4 and MASK_AUTORETRY is 128.
     */
    public static final int MASK_DISK_CACHE = MASK_MEMORY_CACHE << 1;
    public static final int MASK_NETWORK = MASK_MEMORY_CACHE << 2;
    public static final int MASK_FIFO = MASK_MEMORY_CACHE << 3;
    public static final int MASK_FORCE_DP_CHANNEL = MASK_MEMORY_CACHE << 4;
    public static final int MASK_FORCE_QCLOUD = MASK_MEMORY_CACHE << 5;
    /**
     * Combines the two channel bits, 16 | 32 = 48; isOptionEnabled(48) is true when either bit is
     * set.
     */
    public static final int MASK_SPECIFY_CHANNEL = MASK_FORCE_DP_CHANNEL | MASK_FORCE_QCLOUD;
    public static final int MASK_RGB565 = MASK_MEMORY_CACHE << 6;
    public static final int MASK_AUTORETRY = MASK_MEMORY_CACHE << 7;
    
    /**
     * Equals 1|2|4|8|64 = 79, which leaves out auto-retry and both channel bits.
     */
    public static final int DEFAULT_REQUEST_OPTION_MASK = MASK_MEMORY_CACHE | MASK_DISK_CACHE | MASK_NETWORK | MASK_FIFO | MASK_RGB565;
    
    private String url;
    /**
     * Stays -1 until setContentType is called.
     */
    protected int contentType = -1;

    protected int width;
    protected int height;
    
    private boolean shouldMonitorPerf = false;
    protected long cacheType;
    protected ImageProcessor imageProcessor;
    
    /**
     * Bit flags made of the MASK_* constants.
     */
    private int requestOption;
    
    
    protected String memCacheKey;
    protected String diskCacheKey;
    protected String requestKey;
    
    public BaseImageRequest(String url){
        this.url = url;
    }
    
    public void setHeight(int height){
        this.height = height;
    }
    
    public void setWidth(int width){
        this.width = width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getWidth(){
        return width;
    }
    
    public void setContentType(int contentType){
        this.contentType = contentType;
    }
    
    public int getContentType(){
        return this.contentType;
    }

    public void setImageProcessor(ImageProcessor processor){
        this.imageProcessor = processor;
    }
    
    public ImageProcessor getImageProcessor(){
        return imageProcessor;
    }
    
    public long getCacheType(){
        // Returns 0 whenever the disk-cache bit is clear, whatever cacheType holds.
        return isDiskCacheEnabled() ? cacheType : 0L;
    }
    
    public String url(){
        return this.url;
    }

    public String getMemCacheKey() {
        // The hook must assign memCacheKey; if it leaves it null, this returns null and reruns the
        // hook on every call.
        if(memCacheKey == null){
            initMemCacheKey();
        }
        return memCacheKey;
    }
    
    public String getDiskCacheKey(){
        if(diskCacheKey == null){
            initDiskCacheKey();
        }
        return diskCacheKey;
    }
    
    public String getRequestKey(){
        if(requestKey == null){
            initRequestKey();
        }
        return requestKey;
    }
    
    /**
     * Each hook fills its matching key field, and the getters above expect that.
     */
    protected abstract void initMemCacheKey();
    
    protected abstract void initDiskCacheKey();
    
    protected abstract void initRequestKey();
    
    /* BEGIN: Request option*/
    
    public void setCacheOnly(boolean cacheOnly) {
        if (cacheOnly) {
            // Cache-only clears just the network bit and leaves the other flags as they are.
            requestOption &= ~MASK_NETWORK;
        } else {
            requestOption |= MASK_NETWORK;
        }
    }

    public void setRequestOption(int requestOption) {
        // Replaces the whole word, so a setCacheOnly call made earlier is overwritten.
        this.requestOption = requestOption;
    }

    public int getRequestOption() {
        return requestOption;
    }
    
    protected boolean isOptionEnabled(int option) {
        // True if any bit of option is set, not only if all are.
        return (requestOption & option) != 0;
    }
    
    public boolean isMemoryCacheEnabled(){
        return isOptionEnabled(MASK_MEMORY_CACHE);
    }
    
    public boolean isDiskCacheEnabled(){
        return isOptionEnabled(MASK_DISK_CACHE);
    }
    
    public boolean isRGB565(){
        return isOptionEnabled(MASK_RGB565);
    }
    
    public boolean isARGB8888(){
        // Always the complement of isRGB565, so exactly one format applies.
        return !isOptionEnabled(MASK_RGB565);
    }
    
    public boolean isAutoRetry(){
        return isOptionEnabled(MASK_AUTORETRY);
    }
    
    /* END */
    
    public boolean isMonitorPerfEnabled() {
        return shouldMonitorPerf;
    }

    public void setMonitorPerfEnabled(boolean value) {
        shouldMonitorPerf = value;
    }

    @Override
    public String toString() {
        // A subclass named Foo with URL u prints "Foo@u".
        return this.getClass().getSimpleName() + "@" + url;
    }
}
