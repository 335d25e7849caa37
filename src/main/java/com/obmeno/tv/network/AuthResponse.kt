/*
 * Parsed authentication reply carrying keys, user and service sections.
 */
package com.obmeno.tv.network

// ── API Response 資料類 ──

data class AuthResponse(
    val code: Int,            // 0=成功
    val result: String?,
    val keys: AuthKeys?,
    val user: AuthUser?,
    val service: AuthService?,
) {
    /**
     * Success is judged by code alone.
     */
    val isSuccess get() = code == 0
}
