package com.obmeno.tv.vod

// Sort key: the score of the index entry at [i].
internal class IndexScoreAt(
  private val scores: IntArray
) : (Int) -> Comparable<*> {
  /**
   * i must be a valid position in scores, otherwise this throws.
   */
  override fun invoke(i: Int) = scores[i]
}
