/*
 * A single shared action whose invoke has no effect at all.
 */
package com.qualeno.messenger.ui.settings

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
