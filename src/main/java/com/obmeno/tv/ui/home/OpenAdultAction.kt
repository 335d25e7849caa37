/*
 * Wraps the home activity so that invoking this object calls AdultActivity.start with it.
 */
package com.obmeno.tv.ui.home

import com.obmeno.tv.ui.adult.AdultActivity

/** Abre a área adulta. */
internal class OpenAdultAction(private val activity: HomeActivity) : () -> Unit {
    private fun openAdult() = AdultActivity.start(activity)
    override fun invoke() = openAdult()
}
