/*
 * Deferred focus step for GroupAdapter.scrollToSelected: it waits for the next global layout,
 * removes itself so it runs only once, and then focuses the chosen group row through
 * GroupAdapter.scrollAndFocus.
 */
package ui;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

public final class GroupScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RecyclerView recyclerView;
    final GroupAdapter adapter;
    final int position;

    GroupScrollListener(RecyclerView recyclerView, GroupAdapter adapter, int position) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        GroupAdapter.scrollAndFocus(this.adapter, this.recyclerView, this.position);
    }
}
