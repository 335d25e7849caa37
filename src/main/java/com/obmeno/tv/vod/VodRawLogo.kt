/*
 * Wraps an optional VodRawImage as the logo of a VodRawItem.
 */
package com.obmeno.tv.vod

data class VodRawLogo(val image: VodRawImage?)
