/*
 * Holds a tag with required id; sid defaults to null, other fields nullable.
 */
package com.obmeno.tv.network

data class ChannelTag(
    val id: Int,
    val sid: Int? = null,
    val type: Int?,
    val restrictedAccess: Boolean?,
    val name: ChannelTagName?,
    val image: ChannelTagImage?,
)
