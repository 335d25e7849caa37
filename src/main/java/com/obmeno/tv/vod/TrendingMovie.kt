/*
 * Pairs a VodItemEntity with its MovieHighlight in one immutable value.
 */
package com.obmeno.tv.vod

data class TrendingMovie(
    val item: VodItemEntity,
    val highlight: MovieHighlight,
)
