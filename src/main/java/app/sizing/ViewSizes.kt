/*
 * Works out the size of a SizedView's view for an image request, from layout params or the
 * measured size, optionally minus padding. awaitSize returns at once when both dimensions can be
 * read. Otherwise it adds a pre-draw listener that re-checks on every pre-draw. The first readable
 * size resumes the coroutine once, and the listener is removed either on success or on
 * cancellation.
 */
package app.sizing

import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * [SizedView] 的尺寸读取：由布局参数或已测量的宽高（可扣除内边距）得出 [ImageRequestSize]。
 */

/** 挂起直到 [SizedView] 的宽高均可读取。 */
suspend fun SizedView.suspendForSize(): ImageRequestSize = ViewSizes.awaitSize(this)
object ViewSizes {
    /** 读取当前 [target] 已测量布局的尺寸；任一维度暂不可读时返回 null。 */
    fun currentSize(target: SizedView): ImageRequestSize? = sizeOf(target)

    internal suspend fun awaitSize(target: SizedView): ImageRequestSize {
        // Fast path: an already measured view needs no listener.
        currentSize(target)?.let { return it }
        return suspendCancellableCoroutine { cont ->
            val observer = target.view.viewTreeObserver
            var resumed = false // 守卫：确保续体只恢复一次
            lateinit var listener: ViewTreeObserver.OnPreDrawListener // lateinit：回调内需要引用监听自身
            // On a pre-draw where either dimension is still unreadable, nothing happens, and the
            // listener stays to try again on the next frame.
            listener = ViewTreeObserver.OnPreDrawListener {
                currentSize(target)?.let { size ->
                    detachListener(target, observer, listener)
                    if (!resumed) {
                        resumed = true
                        cont.resume(size)
                    }
                }
                true // 必须返回 true，否则会取消当前绘制
            }
            observer.addOnPreDrawListener(listener)

            // 协程被取消时摘下监听，避免泄漏。
            cont.invokeOnCancellation { detachListener(target, observer, listener) }
        }
    }

    private fun detachListener(target: SizedView, observer: ViewTreeObserver, listener: ViewTreeObserver.OnPreDrawListener) {
        // observer 已失效时从视图当前的 ViewTreeObserver 上移除监听。
        when {
            !observer.isAlive -> target.view.viewTreeObserver.removeOnPreDrawListener(listener)
            else -> observer.removeOnPreDrawListener(listener)
        }
    }

    private fun sizeOf(target: SizedView): ImageRequestSize? {
        // Both dimensions must be readable. A null width returns before the height is computed.
        val w = widthDimension(target) ?: return null
        val h = heightDimension(target) ?: return null
        return ImageRequestSize(w, h)
    }

    // Without layout params the width counts as MATCH_PARENT, which makes resolveDimension fall
    // through to the measured width.
    private fun widthDimension(target: SizedView): Dimension? = resolveDimension(
        target,
        layoutSize = target.view.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT,
        actualSize = target.view.width,
        padding = if (target.includePadding) target.view.paddingLeft + target.view.paddingRight else 0,
    )

    private fun heightDimension(target: SizedView): Dimension? = resolveDimension(
        target,
        layoutSize = target.view.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT,
        actualSize = target.view.height,
        padding = if (target.includePadding) target.view.paddingTop + target.view.paddingBottom else 0,
    )

    private fun resolveDimension(
        target: SizedView,
        layoutSize: Int,
        actualSize: Int,
        padding: Int,
    ): Dimension? = when {
        // WRAP_CONTENT asks for the original size, whatever the view has measured.
        layoutSize == ViewGroup.LayoutParams.WRAP_CONTENT -> Dimension.Original
        // A fixed width of 200 with 16 + 16 padding gives 168 pixels. MATCH_PARENT (-1) minus
        // padding is never positive, so the measured size is used. A measured 0 before layout
        // gives null, and awaitSize keeps waiting.
        layoutSize - padding > 0 -> pixelDimension(layoutSize - padding)
        actualSize - padding > 0 -> pixelDimension(actualSize - padding)
        else -> null
    }
}
