/*
 * A (String) -> Unit handler that ignores its argument and does nothing.
 */
package com.qualeno.messenger.ui.status

internal object NoOpStringHandler : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
