package com.obmeno.tv.vod

/** Orders a season's episodes by episode number, ascending. */
private class EpisodeNumberComparator<T> : Comparator<T> {
    /**
     * Every element must be a VodEpisode; anything else throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (a as VodEpisode).episodeNumber,
        (b as VodEpisode).episodeNumber,
    )
}
