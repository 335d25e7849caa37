package com.obmeno.tv.ui.kids

/** Where a kids world card leads: one category's grid, or (Home) a random title of the shelves. */
sealed class Destination {
    data class Browse(val category: String, val subgenre: String) : Destination()

    object Home : Destination()
}
