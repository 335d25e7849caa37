package com.obmeno.tv.ui.home

import android.view.GestureDetector
import android.view.MotionEvent

import kotlin.math.abs

/**
 * Detecta um arrasto rápido para a direita.
 *
 * Só dispara em gesto claramente horizontal; arrasto vertical nunca dispara.
 */
class FlingListener(
    private val density: Float,
    private val activity: HomeActivity,
) : GestureDetector.SimpleOnGestureListener() {
    override fun onFling(down: MotionEvent?, event: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // With no start event there is no displacement to measure.
        if (down == null) return false
        val dx = event.x - down.x
        val dy = event.y - down.y
        // 80dp de deslocamento, horizontal claro (> 1,5x o vertical) e mais de 500 px/s.
        if (dx > 80 * density && abs(dx) > abs(dy) * 1.5f && velocityX > 500f) {
            activity.handleBackKey()
            return true
        }
        return false
    }
}
