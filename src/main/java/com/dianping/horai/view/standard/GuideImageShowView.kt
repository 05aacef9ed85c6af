/*
 * Shows a sequence of full-screen guide images one at a time and moves to the next on each tap
 * anywhere on the view. setGuideImages loads the resource ids and shows the first;
 * handleImageClick advances currentIndex and, past the last image, calls hideGuide and then fires
 * the completion callback. hideGuide empties the list, so after completion showGuide and
 * resetGuide do nothing until setGuideImages is called again. The display callback fires every
 * time an image is set, including the first.
 */
package com.dianping.horai.view.standard

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * 指引图片展示控件
 * 用于在全屏状态下展示指引图片，点击后切换到下一张图片
 */
@SuppressLint("ViewConstructor")
class GuideImageShowView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // 当前显示的图片在列表中的索引
    private var currentIndex = 0
    // 指引图资源id（按顺序排列）
    private val guideImages = mutableListOf<Int>()
    // 图片View
    private lateinit var imageView: ImageView
    // 指引完成回调
    private var onGuideCompleteListener: (() -> Unit)? = null
    // 图片展示回调
    private var onGuideClickListener: ((index: Int) -> Unit)? = null

    /**
     * The ImageView is created before the click listener is set, and the listener is on the frame
     * itself, so a tap anywhere advances the guide.
     */
    init {
        initImageView()
        setOnClickListener {
            handleImageClick()
        }
    }

    /**
     * 初始化图片View
     */
    private fun initImageView() {
        // 图片View，全屏展示
        imageView = ImageView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_XY // 全屏拉伸
            // Opaque black sits behind the image, so nothing underneath shows through.
            setBackgroundColor(0xFF000000.toInt())
        }
        addView(imageView)

        // 提升层级，完全遮挡下方内容
        elevation = 1000f
    }

    /**
     * 设置指引图资源列表（外部传入图片id，按顺序）
     * @param images 图片id列表
     */
    fun setGuideImages(images: List<Int>) {
        guideImages.clear()
        guideImages.addAll(images)
        // Reloading always restarts from the first image, even if the previous sequence was
        // halfway through.
        currentIndex = 0
        if (guideImages.isNotEmpty()) {
            // The display callback fires here for index 0, so a listener registered after
            // setGuideImages misses the first image.
            showCurrentImage()
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    /**
     * 展示当前索引的图片
     */
    private fun showCurrentImage() {
        // An out-of-range index changes nothing and fires no callback.
        if (currentIndex < guideImages.size) {
            imageView.setImageResource(guideImages[currentIndex])
            onGuideClickListener?.invoke(currentIndex)
        }
    }

    /**
     * 处理图片点击事件
     * 切换到下一张图片，全部点完后回调完成
     */
    private fun handleImageClick() {
        // With 3 images at index 2, a tap makes the index 3, which equals the size, so the guide
        // hides and completes. A tap while the list is empty also lands in the completion branch.
        currentIndex++
        if (currentIndex < guideImages.size) {
            // 展示下一张图片
            showCurrentImage()
        } else {
            // 全部点完，隐藏控件
            hideGuide()
            // Runs after hideGuide has cleared the list, so inside the listener getGuideImageCount
            // returns 0 and getCurrentIndex returns 0.
            onGuideCompleteListener?.invoke()
        }
    }

    /**
     * 隐藏指引图
     */
    fun hideGuide() {
        visibility = View.GONE
        currentIndex = 0
        guideImages.clear()
    }

    /**
     * 显示指引图（从第一张开始）
     */
    fun showGuide() {
        if (guideImages.isNotEmpty()) {
            visibility = View.VISIBLE
            currentIndex = 0
            showCurrentImage()
        }
    }

    /**
     * 重置指引到第一张
     */
    fun resetGuide() {
        // The index is reset even when the list is empty, and visibility is left as it is.
        currentIndex = 0
        if (guideImages.isNotEmpty()) {
            showCurrentImage()
        }
    }

    /**
     * 设置指引完成回调
     * @param listener 回调
     */
    fun setOnGuideCompleteListener(listener: () -> Unit) {
        onGuideCompleteListener = listener
    }

    /**
     * 设置图片展示回调
     * @param listener 回调，参数为当前展示的图片索引
     */
    fun setOnGuideClickListener(listener: (index: Int) -> Unit) {
        onGuideClickListener = listener
    }

    /**
     * 获取当前图片索引
     */
    fun getCurrentIndex(): Int {
        return currentIndex
    }

    /**
     * 获取指引图总数量
     */
    fun getGuideImageCount(): Int {
        return guideImages.size
    }

    /**
     * 手动跳转到指定图片
     * @param index 图片索引
     */
    fun jumpToIndex(index: Int) {
        // Indexes outside 0 until size are ignored silently.
        if (index >= 0 && index < guideImages.size) {
            currentIndex = index
            showCurrentImage()
        }
    }

    /**
     * 判断当前指引是否处于显示状态
     */
    fun isGuideShowing(): Boolean {
        // Depends only on visibility, and the view starts VISIBLE, so this returns true before any
        // images have been set.
        return visibility == View.VISIBLE
    }
}
