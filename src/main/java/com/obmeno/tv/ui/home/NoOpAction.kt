/*
 * A shared function object whose invocation does nothing.
 */
package com.obmeno.tv.ui.home

internal object NoOpAction : () -> Unit {
    private fun doNothing() {}
    override fun invoke() = doNothing()
}
