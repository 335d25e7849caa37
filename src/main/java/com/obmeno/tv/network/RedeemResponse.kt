/*
 * Holds a redeem reply: a success flag, an optional day count and an optional error.
 */
package com.obmeno.tv.network

data class RedeemResponse(
    val ok: Boolean,
    val days: Int? = null,
    val error: String? = null,
)
