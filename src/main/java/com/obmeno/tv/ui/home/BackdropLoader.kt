package com.obmeno.tv.ui.home

import T1.h_2
import com.obmeno.tv.network.Channel
import kotlinx.coroutines.delay

// Carrega o backdrop de um canal para o hero.
internal suspend fun HomeActivity.loadHeroBackdrop(
    channel: Channel,
    url: String,
    key: Pair<Int, Long>,
    force: Boolean = false,
) {
    // Sem backdrop em cache, espera um pouco antes de buscar: o foco pode sair do canal.
    if (!force && !backdropCache.containsKey(key)) delay(350)
    // With no backdrop resolved, nothing is requested and the hero keeps its current state.
    val backdropUrl = fetchChannelBackdrop(channel, url) ?: return
    // O foco já saiu deste canal enquanto o backdrop era resolvido.
    if (previewKey != key) return
    val image = binding.previewBackdrop
    val loader = I1.a_2.a(image.context)
    val builder = h_2.a_2(image.context).d(backdropUrl).s(image)
    builder.o(960, 540)
    builder.c(true)
    // The focus can change again before the image arrives, so the listener re-checks the key.
    builder.g(BackdropListener(this, key))
    loader.b(builder.a())
}
