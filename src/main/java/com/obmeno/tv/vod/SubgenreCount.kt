package com.obmeno.tv.vod

/** A subgenre with its count. */
data class SubgenreCount(val subgenre: String, val cnt: Int)
