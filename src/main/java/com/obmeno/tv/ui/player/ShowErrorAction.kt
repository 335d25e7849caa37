/*
 * Holds an error and shows it on the activity through showGwError when invoked.
 */
package com.obmeno.tv.ui.player

import com.vellerix.GwError

private class ShowErrorAction(
    private val activity: PlayerActivity,
    private val error: GwError,
) : () -> Unit {
    override fun invoke() {
        activity.showGwError(error)
    }
}
