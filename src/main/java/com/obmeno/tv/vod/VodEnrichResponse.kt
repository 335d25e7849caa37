/*
 * Carries an ok flag together with raw VOD metadata, which may be null.
 */
package com.obmeno.tv.vod

data class VodEnrichResponse(
    val ok: Boolean,
    val vod: VodRawMeta?,
)
