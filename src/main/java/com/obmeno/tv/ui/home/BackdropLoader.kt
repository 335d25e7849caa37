package com.obmeno.tv.ui.home

import coil.request.ImageRequest
import com.obmeno.tv.network.Channel
import kotlinx.coroutines.delay

// Carrega o backdrop de um canal para o hero.
internal suspend fun HomeActivity.loadHeroBackdrop(
    channel: Channel,
    url: String,
    key: Pair<Int, String>,
    force: Boolean = false,
) {
    // Sem backdrop em cache, espera um pouco antes de buscar: o foco pode sair do canal.
    if (!force && !backdropCache.containsKey(key)) delay(350)
    // With no backdrop resolved, nothing is requested and the hero keeps its current state.
    val backdropUrl = fetchBackdrop(channel, url) ?: return
    // O foco já saiu deste canal enquanto o backdrop era resolvido.
    if (currentPreviewKey != key) return
    val image = binding.previewBackdrop
    val loader = coil.Coil.imageLoader(image.context)
    val builder = ImageRequest.Builder(image.context).data(backdropUrl).target(image)
    builder.size(960, 540)
    builder.crossfade(true)
    // The focus can change again before the image arrives, so the listener re-checks the key.
    builder.listener(BackdropListener(this, key))
    loader.enqueue(builder.build())
}
