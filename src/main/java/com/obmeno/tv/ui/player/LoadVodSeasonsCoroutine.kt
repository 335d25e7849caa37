/*
 * Fills the VOD screen from the repository: logo and rating from vodChid's item, then the title,
 * then a summary and content view built from its seasons.
 */
package com.obmeno.tv.ui.player

import coil.load
import com.obmeno.tv.vod.VodRepository

internal suspend fun PlayerActivity.LoadVodSeasonsCoroutine(repository: VodRepository) {
        val item = repository.item(vodChid)
        vodLogoUrl = item?.titleLogoUrl
        if (!vodLogoUrl.isNullOrBlank()) {
            binding.vodLogo.load(vodLogoUrl)
        }
        // A missing or blank rating leaves vodRating null.
        vodRating = item?.contentRating?.takeIf { it.isNotBlank() }?.let { formatRating(it) }
        binding.channelTitle.text = vodTitle()
        val seasons = repository.seasons(vodChid)
        // Flattens every season's episodes into one list, keeping season then episode order.
        vodEpisodes = ArrayList(seasons.flatMap { it.episodes })
        binding.vodSummary.text = seasonsSummary()
        showVodContent()
    }
