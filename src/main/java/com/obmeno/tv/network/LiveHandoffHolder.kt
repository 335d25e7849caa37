/*
 * A process-wide slot for one channel; @Volatile makes a write visible to readers on other
 * threads.
 */
package com.obmeno.tv.network

object LiveHandoffHolder {
    @Volatile var channel: Channel? = null
}
