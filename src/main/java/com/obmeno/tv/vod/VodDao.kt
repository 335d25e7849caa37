package com.obmeno.tv.vod

/**
 * Every method is a Kotlin suspend function. Seen from Java (VodDao_Impl), the last parameter is
 * the continuation, and the returned Object is either the result or the coroutine-suspended marker.
 */
interface VodDao {
    suspend fun getCategories(): List<String>

    suspend fun getAllSubgenres(): List<String>

    suspend fun getSubgenres(category: String): List<String>

    suspend fun getByCategory(category: String): List<VodItemEntity>

    suspend fun getByCategoryAndSubgenre(category: String, subgenre: String): List<VodItemEntity>

    suspend fun getBySubgenre(subgenre: String): List<VodItemEntity>

    suspend fun topByCategorySubgenre(category: String, subgenre: String, limit: Int): List<VodItemEntity>

    suspend fun topByCategory(category: String, limit: Int): List<VodItemEntity>

    suspend fun topBySubgenre(subgenre: String, limit: Int): List<VodItemEntity>

    suspend fun searchRows(): List<VodSearchRow>

    suspend fun getItem(id: Int): VodItemEntity?

    suspend fun getItemsByIds(ids: List<Int>): List<VodItemEntity>

    suspend fun recentMoviesForYear(year: Int, limit: Int): List<VodItemEntity>

    suspend fun recentlyUpdatedSeriesForYear(year: Int, limit: Int): List<VodItemEntity>

    suspend fun latestSeriesUpdates(limit: Int): List<VodItemEntity>

    /**
     * The ids of topByCategorySubgenre; a null subgenre means the whole category. The result is
     * item ids only, not entities.
     */
    suspend fun topRelevantIds(category: String, subgenre: String?, limit: Int): List<Int>

    /**
     * category may be null here as well. Each result row is a SubgenreCount rather than a plain
     * string.
     */
    suspend fun subgenreCounts(category: String?): List<SubgenreCount>

    suspend fun getSources(itemId: Int): List<VodSourceEntity>

    suspend fun latestSource(itemId: Int): VodSourceEntity?

    suspend fun getSourceById(id: Int): VodSourceEntity?

    suspend fun count(): Int

    suspend fun countByCategory(category: String): Int

    suspend fun countByCategorySubgenre(category: String, subgenre: String): Int

    suspend fun countBySubgenre(subgenre: String): Int

    suspend fun lastSyncVersion(): Long?

    suspend fun anySyncVersion(): Long?

    suspend fun getByChids(ids: List<Int>): List<VodItemEntity>

    suspend fun episodeCount(seriesId: Int): Int

    suspend fun upsertItems(items: List<VodItemEntity>)

    suspend fun insertSources(items: List<VodSourceEntity>)

    /**
     * version is a long, the same type returned by lastSyncVersion and anySyncVersion.
     */
    suspend fun deleteStaleItems(version: Long)

    suspend fun deleteSourcesFor(ids: List<Int>)
}
