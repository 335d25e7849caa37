/*
 * Login request body where only password is non-null.
 */
package com.obmeno.tv.network

data class AuthRequest(
    val username: String?,
    val password: String,
    val did: String? = null,
    val versionCode: Int? = null,
    val from: String? = null,
)
