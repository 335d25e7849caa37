/*
 * Callback that drops cacheKey from VodRepository.relevanceInflight, whatever the cause.
 */
package com.obmeno.tv.vod

private class RelevanceInflightRemover(
  private val cacheKey: String
) : (Throwable) -> Unit {
  override fun invoke(cause: Throwable) {
    VodRepository.relevanceInflight.remove(cacheKey)
  }
}
