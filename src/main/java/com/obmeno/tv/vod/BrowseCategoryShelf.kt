/*
 * Builds one shelf preview for a subgenre by fetching its top relevant items and pairing them with
 * the subgenre's count.
 */
package com.obmeno.tv.vod

internal suspend fun browseCategoryShelf(
  category: String,
  count: SubgenreCount,
  repository: VodRepository,
  perShelf: Int,
  fingerprint: String,
): VodShelfPreview {
  val subgenre = count.subgenre
  val items = repository.topRelevant(category, subgenre, perShelf, fingerprint)
  return VodShelfPreview(category, subgenre, count.cnt, items)
}
