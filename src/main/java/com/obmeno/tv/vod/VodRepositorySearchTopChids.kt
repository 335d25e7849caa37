package com.obmeno.tv.vod

/**
 * Picks the top 60 chids for [normalized]: every title in [index] (limited
 * to [category] when given) is scored by [SearchText.score] and the matches
 * are ordered by score, then name length, then normalized name.
 */
internal fun searchTopChids(
    index: VodRepository.SearchIndex,
    category: String?,
    normalized: String,
    tokens: List<String>,
): List<Int> {
    val matches = ArrayList<Int>()
    val scores = IntArray(index.norms.size)
    for (i in index.norms.indices) {
        if (category != null && index.categories[i] != category) continue
        val s = SearchText.INSTANCE.score(index.norms[i], normalized, tokens)
        // A negative score means the title does not match the query.
        if (s < 0) continue
        // Single-character queries keep only matches scored 1 or better.
        if (normalized.length == 1 && s > 1) continue
        scores[i] = s
        matches.add(i)
    }
    // Ascending, so lower scores rank first, then shorter names; the normalized name breaks any
    // remaining ties.
    matches.sortWith(
        compareBy<Int>(
            IndexScoreAt(scores),
            NormLengthAt(index),
            { index.norms[it] },
        )
    )
    // Returns fewer than 60 chids when fewer titles match.
    return matches.take(60).map { index.chids[it] }
}
