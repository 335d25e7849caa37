package com.obmeno.tv.ui.player

import coil.load
import com.obmeno.tv.vod.VodRepository

private suspend fun PlayerActivity.LoadVodSeasonsCoroutine(repository: VodRepository) {
        val item = repository.item(currentVodId)
        titleLogoUrl = item?.titleLogoUrl
        // Only a non-blank URL is loaded; otherwise the image view keeps its previous content.
        if (!titleLogoUrl.isNullOrBlank()) {
            binding.imageVodTitleLogo.load(titleLogoUrl)
        }
        // A missing or blank rating leaves ratingLabel null.
        ratingLabel = item?.contentRating?.takeIf { it.isNotBlank() }?.let { formatContentRating(it) }
        binding.vodTitle.text = titleText()
        val seasons = repository.seasons(currentVodId)
        // All seasons' episodes go into one flat list, in season order.
        episodes = ArrayList(seasons.flatMap { it.episodes })
        binding.vodSummary.text = seasonsSummary()
        showVodContent()
    }
