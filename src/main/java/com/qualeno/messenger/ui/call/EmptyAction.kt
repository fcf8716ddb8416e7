/*
 * Shared no-op handler: invoking this single object does nothing.
 */
package com.qualeno.messenger.ui.call

internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
