/*
 * A shared handler that does nothing when invoked, usable wherever a no-argument action is
 * required.
 */
package com.qualeno.messenger.ui.market

internal object RfqNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
