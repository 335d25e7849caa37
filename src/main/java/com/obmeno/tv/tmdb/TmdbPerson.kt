/*
 * Holds a person's nullable name and job, each matched to the JSON key of the same name.
 */
package com.obmeno.tv.tmdb

data class TmdbPerson(val name: String?, val job: String?)
