/*
 * Declares the VOD catalog queries as Kotlin suspend functions seen from Java. Each method takes a
 * Continuation and returns Object, which is either the finished result or the coroutine suspension
 * marker; the value itself arrives through the Continuation. Reads cover categories and subgenres,
 * item lists, top-N lists, search rows, lookups by id, per-year recency, counts and sync versions.
 * Writes are upsertItems, insertSources, deleteStaleItems and deleteSourcesFor.
 */
package com.obmeno.tv.vod;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VodDao {
    @Nullable
    Object getCategories(@NotNull Continuation<? super List<String>> $completion);

    @Nullable
    Object getAllSubgenres(@NotNull Continuation<? super List<String>> $completion);

    @Nullable
    Object getSubgenres(@NotNull String category, @NotNull Continuation<? super List<String>> $completion);

    @Nullable
    Object getByCategory(@NotNull String category, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    @Nullable
    Object getByCategoryAndSubgenre(@NotNull String category, @NotNull String subgenre, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    @Nullable
    Object getBySubgenre(@NotNull String subgenre, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    /**
     * The topBy methods take an explicit int limit, while their getBy counterparts take none and
     * return whole lists.
     */
    @Nullable
    Object topByCategorySubgenre(@NotNull String category, @NotNull String subgenre, int limit, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    @Nullable
    Object topByCategory(@NotNull String category, int limit, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    @Nullable
    Object topBySubgenre(@NotNull String subgenre, int limit, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    /**
     * Takes no query text. Search rows are fetched whole, and the caller filters them.
     */
    @Nullable
    Object searchRows(@NotNull Continuation<? super List<VodSearchRow>> $completion);

    /**
     * Returns a single entity rather than a list. The lookup argument is an int id, the same type
     * as the element of getItemsByIds.
     */
    @Nullable
    Object getItem(int id, @NotNull Continuation<? super VodItemEntity> $completion);

    @Nullable
    Object getItemsByIds(@NotNull List<Integer> ids, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    @Nullable
    Object recentMoviesForYear(int year, int limit, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    @Nullable
    Object recentlyUpdatedSeriesForYear(int year, int limit, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    @Nullable
    Object latestSeriesUpdates(int limit, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    /**
     * Unlike getByCategory, category is nullable here and in subgenreCounts, so callers may pass
     * null instead of a category.
     */
    @Nullable
    Object topRelevantIds(@NotNull String tok, @Nullable String category, int limit, @NotNull Continuation<? super List<Integer>> $completion);

    @Nullable
    Object subgenreCounts(@Nullable String category, @NotNull Continuation<? super List<SubgenreCount>> $completion);

    @Nullable
    Object getSources(int itemId, @NotNull Continuation<? super List<VodSourceEntity>> $completion);

    @Nullable
    Object latestSource(int itemId, @NotNull Continuation<? super VodSourceEntity> $completion);

    @Nullable
    Object getSourceById(int id, @NotNull Continuation<? super VodSourceEntity> $completion);

    @Nullable
    Object count(@NotNull Continuation<? super Integer> $completion);

    @Nullable
    Object countByCategory(@NotNull String category, @NotNull Continuation<? super Integer> $completion);

    @Nullable
    Object countByCategorySubgenre(@NotNull String category, @NotNull String subgenre, @NotNull Continuation<? super Integer> $completion);

    @Nullable
    Object countBySubgenre(@NotNull String subgenre, @NotNull Continuation<? super Integer> $completion);

    /**
     * The result arrives boxed as Long through the Continuation. It is the same type as the
     * version argument of deleteStaleItems.
     */
    @Nullable
    Object lastSyncVersion(@NotNull Continuation<? super Long> $completion);

    @Nullable
    Object anySyncVersion(@NotNull Continuation<? super Long> $completion);

    @Nullable
    Object getByChids(@NotNull List<Integer> ids, @NotNull Continuation<? super List<VodItemEntity>> $completion);

    @Nullable
    Object episodeCount(int seriesId, @NotNull Continuation<? super Integer> $completion);

    /**
     * Completes with Unit, so callers learn nothing about how many rows were written.
     */
    @Nullable
    Object upsertItems(@NotNull List<VodItemEntity> items, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object insertSources(@NotNull List<VodSourceEntity> items, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object deleteStaleItems(long version, @NotNull Continuation<? super Unit> $completion);

    /**
     * Takes a list of ids like getItemsByIds, so many items' sources can be removed in one call.
     */
    @Nullable
    Object deleteSourcesFor(@NotNull List<Integer> ids, @NotNull Continuation<? super Unit> $completion);
}
