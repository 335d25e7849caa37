/*
 * Each entry of TmdbDetailsResponse.genres holds only a nullable name.
 */
package com.obmeno.tv.tmdb

data class TmdbGenre(val name: String?)
