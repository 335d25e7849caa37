/*
 * Immutable key, label and count triple, compared by value as a data class.
 */
package com.obmeno.tv.network

data class ChannelPanelItem(
    val key: String,
    val label: String,
    val count: Int
)
