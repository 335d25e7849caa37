/*
 * Maps a channel to its name's init value, or to an empty string.
 */
package com.obmeno.tv.ui.sports

import com.obmeno.tv.network.Channel

internal object ChannelInitialLabelAlt : (Channel) -> CharSequence {
    override fun invoke(channel: Channel): CharSequence = channel.name?.init ?: ""
}
