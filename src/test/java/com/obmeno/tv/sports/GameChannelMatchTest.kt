package com.obmeno.tv.sports

import com.obmeno.tv.network.Channel
import com.obmeno.tv.network.ChannelName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Channels for a game's "canal" text by brand family and number, and the game for a channel. */
class GameChannelMatchTest {
    private fun ch(chid: Int, name: String?) =
        Channel(chid, null, null, null, null, null, null, name?.let { ChannelName(it) }, null, null, null)

    private val catalog = listOf(
        ch(1, "ESPN HD"), ch(2, "ESPN 2"), ch(3, "SporTV 2 FHD"), ch(4, "SporTV"),
        ch(5, "Globo"), ch(6, null), ch(1, "ESPN copia"), ch(7, "Premiere Universal"),
    )

    @Test
    fun channelsOrderedByScoreThenBrand() {
        // Exact names first (ESPN before SporTV by brand priority), then the plain family label
        // taking a numbered variant; SporTV without the 2 and other brands are dropped.
        assertEquals(listOf(1, 3, 2), GameChannelMatch.INSTANCE.matchChannels("ESPN, SporTV 2", catalog).map { it.chid })
        assertEquals(emptyList<Channel>(), GameChannelMatch.INSTANCE.matchChannels("  ", catalog))
        // Aliases in parentheses, split by commas, are labels of their own.
        assertEquals(listOf(1, 3, 5, 2), GameChannelMatch.INSTANCE.matchChannels("ESPN (Globo, SporTV 2)", catalog).map { it.chid })
    }

    @Test
    fun gameForChannelPrefersLiveThenScore() {
        val scheduled = GameEntry(id = 1, status = "agendado", canal = "SporTV 2")
        val live = GameEntry(id = 2, status = "ao_vivo", canal = "Globo, SporTV")
        val other = GameEntry(id = 3, status = "ao_vivo", canal = "Band")
        assertEquals(2L, GameChannelMatch.INSTANCE.findGameForChannel(ch(4, "SporTV"), listOf(scheduled, live, other))?.id)
        assertEquals(1L, GameChannelMatch.INSTANCE.findGameForChannel(ch(3, "SporTV 2"), listOf(scheduled, other))?.id)
        assertNull(GameChannelMatch.INSTANCE.findGameForChannel(ch(8, "X"), listOf(scheduled)))
    }
}
