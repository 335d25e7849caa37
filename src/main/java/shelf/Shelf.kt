package shelf

import com.obmeno.tv.ui.search.SearchResult

/** A titled group of search results, shown as a header row followed by its cards. */
data class Shelf(val title: String, val items: List<SearchResult>)
