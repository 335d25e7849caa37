/*
 * Deferred focus step for ChannelAdapter.scrollToSelected. It is registered while a layout is
 * pending, runs after the next global layout, removes itself so it fires only once, and then
 * focuses the chosen row.
 */
package ui;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RecyclerView recyclerView;
    final ChannelAdapter adapter;
    final int position;

    ChannelScrollListener(RecyclerView recyclerView, ChannelAdapter adapter, int position) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ChannelAdapter.scrollAndFocus(this.adapter, this.recyclerView, this.position);
    }
}
