/*
 * Wraps the nullable logos list inside TmdbDetailsResponse.images.
 */
package com.obmeno.tv.tmdb

data class TmdbImages(val logos: List<TmdbImageFile>?)
