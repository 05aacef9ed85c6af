/*
 * Animates a target view's background from one color string to another. initAnim builds a
 * ValueAnimator over fractions 0 to 1 with BaseAnimator's timing settings, and each frame blends
 * the two colors with ArgbEvaluator. start forwards lifecycle and update events to the base
 * callbacks and runs the animator, so initAnim must come first.
 */
package com.renrenix.dslanimator

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color

/**
 * 颜色属性动画。
 * */
class ColorAnimator : BaseAnimator() {

    /**
     * Both colors must be strings Color.parseColor accepts, such as "#FF0000"; if either is empty,
     * initAnim builds no animator.
     */
    var startColor = ""
    var endColor = ""

    override fun initAnim() {
        if (target == null || startColor.isEmpty() || endColor.isEmpty()) return
        // Fixed to floats 0 and 1, so the when below takes the FloatArray branch and the animated
        // value is the blend fraction.
        values = floatArrayOf(0f, 1f)
        if (values != null) {
            mAnimator = when (values) {
                is IntArray -> ValueAnimator.ofInt(*((values as IntArray).copyOf()))
                is FloatArray -> ValueAnimator.ofFloat(*((values as FloatArray).copyOf()))
                else -> throw Throwable("values is not a supported data type")
            }
            mAnimator?.run {
                duration = this@ColorAnimator.duration
                repeatMode = this@ColorAnimator.repeatMode
                repeatCount = this@ColorAnimator.repeatCount
                interpolator = this@ColorAnimator.interpolator
                startDelay = this@ColorAnimator.startDelay
                /**
                 * 从0-1 进行插值
                 * */
                addUpdateListener {
                    // Colors are parsed on every frame, so an unparseable string throws here
                    // rather than at setup; fraction 0 gives startColor and 1 gives endColor.
                    val evaluatedColor = ArgbEvaluator().evaluate(
                        it.animatedValue as Float,
                        Color.parseColor(startColor),
                        Color.parseColor(endColor)
                    ) as Int
                    target?.setBackgroundColor(evaluatedColor)
                }
            }
        }
    }

    override fun start() {
        // If no animator was built, nothing starts.
        mAnimator?.run {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                    mRepeat(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    mEnd(animation)
                }

                override fun onAnimationCancel(animation: Animator) {
                    mCancel(animation)
                }

                override fun onAnimationStart(animation: Animator) {
                    mStart(animation)
                }

            })
            addUpdateListener {
                mUpdate(it)
            }
            start()
        }
    }


}
