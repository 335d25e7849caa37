/*
 * Holds one did string, which is the only field of this request.
 */
package com.obmeno.tv.network

data class RegisterRequest(val did: String)
