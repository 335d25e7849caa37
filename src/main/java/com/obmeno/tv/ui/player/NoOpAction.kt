/*
 * Internal singleton function value whose invocation does nothing at all.
 */
package com.obmeno.tv.ui.player

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
