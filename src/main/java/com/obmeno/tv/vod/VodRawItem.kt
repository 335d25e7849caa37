/*
 * Raw VOD entry identified by a non-null chid; every other field, including its logo, tags,
 * sources and vod metadata, may be null.
 */
package com.obmeno.tv.vod

import com.obmeno.tv.network.ChannelName
import com.obmeno.tv.network.ChannelTag

data class VodRawItem(
    val chid: Int,
    val description: String?,
    val logo: VodRawLogo?,
    val tags: List<ChannelTag>?,
    val name: ChannelName?,
    val sources: List<VodRawSource>?,
    val vod: VodRawMeta?,
)
