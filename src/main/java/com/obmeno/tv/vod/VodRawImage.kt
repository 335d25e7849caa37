/*
 * Holds an optional big and small image string, nested inside VodRawLogo.
 */
package com.obmeno.tv.vod

data class VodRawImage(val big: String?, val small: String?)
