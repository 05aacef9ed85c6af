package com.renrenix.dslanimator

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator

/**
 * Base of the DSL animators: the target view, the animated values, the timing settings copied into
 * the ValueAnimator that initAnim builds, and the listener callbacks start() wires to it.
 */
abstract class BaseAnimator {

    var target: View? = null
    var values: Any? = null
    var duration: Long = 300L
    var repeatMode: Int = ValueAnimator.RESTART
    var repeatCount: Int = 0
    var interpolator: Interpolator? = null
    var startDelay: Long = 0L

    protected var mAnimator: ValueAnimator? = null

    var mStart: (Animator) -> Unit = {}
    var mEnd: (Animator) -> Unit = {}
    var mCancel: (Animator) -> Unit = {}
    var mRepeat: (Animator) -> Unit = {}
    var mUpdate: (ValueAnimator) -> Unit = {}

    abstract fun initAnim()

    abstract fun start()
}
