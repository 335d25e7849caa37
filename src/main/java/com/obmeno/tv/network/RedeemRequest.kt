/*
 * Carries a redeem code together with an email and an app name.
 */
package com.obmeno.tv.network

data class RedeemRequest(
    val code: String,
    val email: String,
    val app: String,
)
