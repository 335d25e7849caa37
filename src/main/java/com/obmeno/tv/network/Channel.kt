/*
 * Channel record from the catalog, with a derived logo URL.
 */
package com.obmeno.tv.network

data class Channel(
    val chid:        Int,
    val id:          String?,
    val sid:         Int?,
    val type:        Int?,
    val level:       Int?,
    val hasPlayBack: Boolean?,
    val description: String?,
    val name:        ChannelName?,
    val logo:        ChannelLogo?,
    val sources:     List<ChannelSource>?,
    val tags:        List<ChannelTag>?,
) {
    /**
     * Uses the small image unless it is null or blank, then the big one, and passes the choice,
     * possibly null, to ChannelLogos.INSTANCE.resolve.
     */
    val logoUrl: String?
        get() = ChannelLogos.INSTANCE.resolve(
            logo?.image?.small?.takeIf { it.isNotBlank() }
                ?: logo?.image?.big?.takeIf { it.isNotBlank() }
        )
}
