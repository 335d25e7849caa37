package com.obmeno.tv.network

/**
 * One EPG program entry. All fields are optional.
 */
data class EpgProgram(
    val id: String?,
    val name: String?,
    @B2.b_2(EpochMillisAdapter::class) val time: Long?,
    @B2.b_2(EpochMillisAdapter::class) val endTime: Long?,
    val playbackUrl: String?
)
