/*
 * Callback that does nothing when invoked, as one shared instance.
 */
package com.qualeno.messenger.ui.stickers

internal object NoOpAction : () -> Unit {
    override fun invoke() {

    }
}
