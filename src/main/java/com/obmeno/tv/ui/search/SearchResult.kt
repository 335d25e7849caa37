package com.obmeno.tv.ui.search

import com.obmeno.tv.vod.VodItemEntity

/** One search hit: a live channel or a VOD title. */
sealed class SearchResult {
    data class Channel(val channel: com.obmeno.tv.network.Channel) : SearchResult()

    data class Vod(val item: VodItemEntity) : SearchResult()
}
