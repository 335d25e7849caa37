package com.obmeno.tv.vod

/**
 * Each method suspends. The single-row lookups may complete with null when no row matches.
 */
interface PlaybackDao {

    /**
     * Inserts, or replaces a row that conflicts on a unique key.
     */
    suspend fun upsert(entity: PlaybackProgressEntity)

    suspend fun getForSource(sourceId: Int): PlaybackProgressEntity?

    suspend fun getMostRecentForChannel(chid: Int): PlaybackProgressEntity?

    suspend fun getAllRecent(): List<PlaybackProgressEntity>

    suspend fun delete(sourceId: Int)
}
