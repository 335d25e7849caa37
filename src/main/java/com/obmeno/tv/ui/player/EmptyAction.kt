/*
 * Private singleton function value whose invocation does nothing at all.
 */
package com.obmeno.tv.ui.player

private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
