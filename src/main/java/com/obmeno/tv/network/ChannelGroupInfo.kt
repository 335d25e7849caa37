/*
 * Key and title pair; ChannelCatalogStore caches lists of these as tagGroups.
 */
package com.obmeno.tv.network

data class ChannelGroupInfo(
    val key: String,
    val title: String
)
