/*
 * Wraps a single nullable string, init; the value may be null.
 */
package com.obmeno.tv.network

data class ChannelName(
    val init: String?
)
