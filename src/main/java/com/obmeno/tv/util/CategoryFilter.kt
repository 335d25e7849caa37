package com.obmeno.tv.util

import parental.AdultFilter

/**
 * Categories and subgenres that TMDb metadata is never looked up for: adult shelves, whose
 * titles TMDb does not index.
 */
object CategoryFilter {
    fun isExcluded(value: String?): Boolean = AdultFilter.isAdult(value)
}
