/*
 * Fills empty metadata fields of a VOD item from TMDB details. fill checks needsFill first, then
 * looks up details using the item's tmdbId, title, isSeries result and yearOf year. It discards a
 * match whose year is too far off, and copies TMDB values only into fields that are blank, null or
 * non-positive. isSeries reads the category first and, failing that, the item's stored episode
 * count.
 */
package com.obmeno.tv.vod

import android.content.Context
import com.obmeno.tv.tmdb.TmdbRepository
import com.obmeno.tv.util.CategoryFilter
import kotlin.math.abs

/**
 * Complementa um item de VOD com dados do TMDB.
 */
object VodMetadata {

    /**
     * These are exact, case-sensitive category strings; isSeries checks them before consulting the
     * database.
     */
    private val SERIES_CATEGORIES = setOf("SÉRIES", "ANIMES", "NOVELAS")

    fun isSeriesCategory(item: VodItemEntity): Boolean =
        item.category in SERIES_CATEGORIES

    /** Complementa o item (se tiver tmdbId) com os dados do TMDB. */
    suspend fun fill(context: Context, entity: VodItemEntity): VodItemEntity {
        // The item is returned unchanged when it has no tmdbId, its category or subgenre is
        // excluded, or every key field is already set.
        if (!needsFill(entity)) return entity

        val repo = TmdbRepository.get(context)
        // A null lookup result leaves the item as it was.
        val details = repo.detailsFor(
            tmdbId = entity.tmdbId,
            title = entity.name,
            isSeries = isSeries(context, entity),
            year = yearOf(entity),
        ) ?: return entity

        // Ano muito diferente indica outro título: não complementa.
        val year = yearOf(entity)
        val detailsYear = details.year
        // For example, item year 2010 against TMDB year 2012 differs by 2 and is rejected, while
        // 2011 passes; the check is skipped if either year is unknown.
        if (year != null && detailsYear != null && abs(year - detailsYear) > 1) return entity

        // Values already present win. Description falls back to an empty string, and seriesStatus
        // gets a Portuguese label only for the four TMDB statuses statusLabel knows.
        val updated = entity.copy(
            description = entity.description.takeIf { it.isNotBlank() }
                ?: details.overview ?: "",
            year = year ?: details.year,
            rating = entity.rating?.takeIf { it > 0 } ?: details.rating,
            genre = entity.genre?.takeIf { it.isNotBlank() } ?: details.genre,
            cast = entity.cast?.takeIf { it.isNotBlank() } ?: details.cast,
            director = entity.director?.takeIf { it.isNotBlank() } ?: details.director,
            backdropUrl = entity.backdropUrl?.takeIf { it.isNotBlank() } ?: details.backdropUrl,
            titleLogoUrl = entity.titleLogoUrl?.takeIf { it.isNotBlank() } ?: details.titleLogoUrl,
            runtime = entity.runtime?.takeIf { it > 0 } ?: details.runtimeMinutes,
            numberOfSeasons = entity.numberOfSeasons?.takeIf { it > 0 } ?: details.numberOfSeasons,
            seriesStatus = entity.seriesStatus?.takeIf { it.isNotBlank() }
                ?: statusLabel(details.status),
        )
        return updated
    }

    /** Decide se o item é série — categoria conta; filme não aceita episódios. */
    suspend fun isSeries(context: Context, entity: VodItemEntity): Boolean {
        if (entity.category in SERIES_CATEGORIES) return true
        if (entity.category == "FILMES") return false
        // Categories in neither list count as series only if the database holds at least one
        // episode for this chid.
        val dao = VodDatabase.getInstance(context).vodDao()
        return dao.episodeCount(entity.chid) > 0
    }

    /** Enriquece sempre que algum campo-chave ainda está vazio (categorias
     *  excluídas ficam de fora). */
    fun needsFill(item: VodItemEntity): Boolean =
        item.tmdbId != null &&
            !CategoryFilter.isExcluded(item.category) &&
            !CategoryFilter.isExcluded(item.subgenre) &&
            (item.description.isBlank() ||
                item.titleLogoUrl.isNullOrBlank() ||
                item.backdropUrl.isNullOrBlank() ||
                item.genre.isNullOrBlank() ||
                item.cast.isNullOrBlank() ||
                item.rating == null)

    /**
     * A positive year field wins; otherwise the first four characters of releaseDate are used,
     * such as "2019-05-01" giving 2019, kept only within 1800..2200.
     */
    fun yearOf(item: VodItemEntity): Int? =
        item.year?.takeIf { it > 0 }
            ?: item.releaseDate?.take(4)?.toIntOrNull()?.takeIf { it in 1800..2200 }

    private fun statusLabel(status: String?): String? = when (status) {
        "Ended" -> "Finalizada"
        "Returning Series" -> "Em exibição"
        "Canceled" -> "Cancelada"
        "In Production" -> "Em produção"
        else -> null
    }
}
