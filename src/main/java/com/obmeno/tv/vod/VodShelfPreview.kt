/*
 * Bundles a shelf's category and subgenre with a total count and a list of items.
 */
package com.obmeno.tv.vod

data class VodShelfPreview(
    val category: String,
    val subgenre: String,
    val total: Int,
    val items: List<VodItemEntity>,
)
