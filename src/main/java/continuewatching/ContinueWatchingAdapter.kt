package continuewatching

import com.obmeno.tv.ui.vod.VodRowAdapter
import com.obmeno.tv.ui.vod.VodShelfAction
import com.obmeno.tv.vod.ContinueWatchingEntry

/**
 * The continue-watching row: a [VodRowAdapter] fed only with continue-watching cards, whose
 * clicks report the entry.
 */
class ContinueWatchingAdapter(
    onClick: (ContinueWatchingEntry) -> Unit,
) : VodRowAdapter(
    onFocused = {},
    onClicked = {},
    onSeeAllClicked = { _, _ -> },
    isExpanded = true,
    scope = null,
    onRequestCategoryPanel = {},
    foregroundResId = null,
    categoryLabel = null,
    onContinueClicked = onClick,
) {
    fun submitEntries(entries: List<ContinueWatchingEntry>) {
        setItems(entries.map { VodShelfAction.ContinueWatching(it) })
    }
}
