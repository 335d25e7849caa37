package com.obmeno.tv.ui.kids

/** Where a kids world card leads: a VOD grid of one category/subgenre, or a random title. */
sealed class Destination {
    data class Browse(val category: String, val subgenre: String) : Destination()

    object Home : Destination()
}
