/*
 * Holds a presence reply: ok, bound and blocked flags, plus optional error text.
 */
package com.obmeno.tv.network

data class PresenceResponse(
    val ok: Boolean = false,
    val bound: Boolean = false,
    val blocked: Boolean = false,
    val error: String? = null,
)
