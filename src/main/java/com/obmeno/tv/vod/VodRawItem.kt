package com.obmeno.tv.vod

/**
 * Every field except chid may be null.
 */
data class VodRawItem(
    val chid: Int,
    val description: String?,
    val logo: VodRawLogo?,
    val tags: List<VodRawTag>?,
    val name: VodRawName?,
    val sources: List<VodRawSource>?,
    val vod: VodRawMeta?,
)
