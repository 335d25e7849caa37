/*
 * Loads a catalog through a new ChannelRepository, passing the session EPG URL or an empty string
 * if null.
 */
package com.obmeno.tv.ui.player

import com.obmeno.tv.network.ChannelRepository
import com.obmeno.tv.network.SessionHolder

private suspend fun PlayerActivity.LoadCatalogCoroutine(catalogId: String, lang: String) =
    ChannelRepository().loadCatalog(catalogId, SessionHolder.epgUrl().orEmpty(), lang)
