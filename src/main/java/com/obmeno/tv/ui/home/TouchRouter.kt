package com.obmeno.tv.ui.home

import android.view.GestureDetector
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class TouchRouter(private val detector: GestureDetector) : RecyclerView.SimpleOnItemTouchListener() {
    // Só alimenta o detector de gestos; o toque segue para a lista.
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        // Returning false never intercepts, so the list still scrolls and handles clicks.
        return false
    }
}
