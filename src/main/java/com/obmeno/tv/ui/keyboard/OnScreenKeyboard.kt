/*
 * Builds a grid of focusable TextViews in code: the 36 letters and digits in rows of COLUMNS keys,
 * then a row of three wide keys. A click sends the key's value, not its label, to press, which
 * maps the two sentinel values to delete and search and sends anything else to onCharTyped. rows
 * keeps each row's views, so rightFocusId and the focus helpers can reach the first and last keys.
 * Every key's focus listener updates lastFocused.
 */
package com.obmeno.tv.ui.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obmeno.tv.R

/**
 * D-pad keyboard of the search screen: letters, digits and a row with space, delete and the
 * search key. Typed keys go to [listener]; RIGHT on the last key of a row moves to the results
 * through [onMoveToResults] (or to the view with [rightFocusId]).
 */
class OnScreenKeyboard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    interface KeyboardListener {
        fun onSearch()
        fun onDelete()
        fun onCharTyped(text: String)
    }

    var listener: KeyboardListener? = null
    var onMoveToResults: (() -> Unit)? = null
    /**
     * The setter applies the id to the last key of every row already built; rows are filled in
     * init, so a later assignment reaches all seven rows.
     */
    var rightFocusId: Int = View.NO_ID
        set(value) {
            field = value
            rows.forEach { row -> row.last().nextFocusRightId = value }
        }

    private val rows = mutableListOf<List<TextView>>()
    private var lastFocused: View? = null

    init {
        orientation = VERTICAL
        val letters = "abcdefghijklmnopqrstuvwxyz1234567890"
        // 36 characters in chunks of 6 make six full rows. Each key is labelled with its
        // upper-case character and types the lower-case one.
        letters.chunked(COLUMNS).forEach { chunk -> addRow(chunk.map { it.toString() to null }) }
        addRow(
            listOf(
                " " to context.getString(R.string.keyboard_space),
                DELETE to context.getString(R.string.keyboard_delete),
                SEARCH to context.getString(R.string.keyboard_clear),
            )
        )
    }

    private fun addRow(keys: List<Pair<String, String?>>) {
        val row = LinearLayout(context).apply { orientation = HORIZONTAL }
        val density = resources.displayMetrics.density
        val views = keys.map { (value, label) ->
            TextView(context).apply {
                text = label ?: value.uppercase()
                gravity = Gravity.CENTER
                textSize = 18f
                setTextColor(0xFFFFFFFF.toInt())
                isFocusable = true
                isClickable = true
                setBackgroundResource(R.drawable.content_focus_background)
                val size = (44 * density).toInt()
                // Character keys get a fixed 44 dp square. Labelled keys get width 0 and weight 1,
                // so the three action keys share the row's width equally.
                layoutParams = LayoutParams(if (label == null) size else 0, size, if (label == null) 0f else 1f)
                    .apply { setMargins((2 * density).toInt(), (2 * density).toInt(), (2 * density).toInt(), (2 * density).toInt()) }
                setOnClickListener { press(value) }
                setOnFocusChangeListener { v, hasFocus -> if (hasFocus) lastFocused = v }
            }
        }
        // Overrides RIGHT only while onMoveToResults is set. The event is consumed on both down
        // and up, but the callback runs once, on ACTION_DOWN. Returning false lets
        // nextFocusRightId (rightFocusId) move the focus instead.
        views.last().setOnKeyListener { _, keyCode, event ->
            val move = onMoveToResults
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && move != null) {
                if (event.action == KeyEvent.ACTION_DOWN) move()
                true
            } else false
        }
        views.forEach(row::addView)
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        rows.add(views)
    }

    private fun press(value: String) {
        when (value) {
            DELETE -> listener?.onDelete()
            SEARCH -> listener?.onSearch()
            else -> listener?.onCharTyped(value)
        }
    }

    /** Puts focus back on the key that had it last, or on the first key. */
    fun restoreFocus() {
        (lastFocused ?: rows.firstOrNull()?.firstOrNull())?.requestFocus()
    }

    /**
     * Unlike restoreFocus, this ignores lastFocused and always targets the top-left key.
     */
    fun requestFirstFocus() {
        rows.firstOrNull()?.firstOrNull()?.requestFocus()
    }

    private companion object {
        const val COLUMNS = 6
        const val DELETE = "\u232b"
        /**
         * The sentinels can't collide with typed text, because character keys carry only letters,
         * digits and space.
         */
        const val SEARCH = "\n"
    }
}
