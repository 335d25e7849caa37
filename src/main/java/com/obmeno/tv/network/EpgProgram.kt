package com.obmeno.tv.network

import com.google.gson.annotations.JsonAdapter

/**
 * One EPG program entry. All fields are optional.
 */
data class EpgProgram(
    val id: String?,
    val name: String?,
    @JsonAdapter(EpochMillisAdapter::class) val time: Long?,
    @JsonAdapter(EpochMillisAdapter::class) val endTime: Long?,
    val playbackUrl: String?
)
