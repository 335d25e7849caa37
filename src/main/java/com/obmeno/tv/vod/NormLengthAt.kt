/*
 * Sort key returning the length of the SearchIndex norms entry at i.
 */
package com.obmeno.tv.vod

internal class NormLengthAt(
  private val index: VodRepository.SearchIndex
) : (Int) -> Comparable<*> {
  override fun invoke(i: Int) = index.norms[i].length
}
