package com.obmeno.tv.vod

/** Lightweight row holding a title's chid, name, category and subgenre. */
data class VodSearchRow(
    val chid: Int,
    val name: String,
    val category: String,
    val subgenre: String,
)
