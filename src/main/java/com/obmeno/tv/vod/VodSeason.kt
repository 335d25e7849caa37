/*
 * Holds a season number with its episodes, kept in whatever order the caller supplies.
 */
package com.obmeno.tv.vod

data class VodSeason(val number: Int, val episodes: List<VodEpisode>)
