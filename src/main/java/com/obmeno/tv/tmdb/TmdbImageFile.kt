/*
 * Holds one image entry: its file path and its iso_639_1 language code, stored as lang.
 */
package com.obmeno.tv.tmdb

import com.google.gson.annotations.SerializedName as c_2

data class TmdbImageFile(
    @c_2("file_path") val filePath: String?,
    @c_2("iso_639_1") val lang: String?,
)
