package com.obmeno.tv.ui.sports

import com.obmeno.tv.network.Channel

// Maps a channel to its name's init value, or an empty string when missing.
internal object ChannelInitialLabel : (Channel) -> CharSequence {
    /**
     * Never null: a null name or a null init both give "".
     */
    override fun invoke(channel: Channel): CharSequence = channel.name?.init ?: ""
}
