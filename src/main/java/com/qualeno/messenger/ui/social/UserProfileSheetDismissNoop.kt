/*
 * A zero-argument callback that does nothing when invoked, usable wherever a dismiss handler is
 * required.
 */
package com.qualeno.messenger.ui.social

internal object UserProfileSheetDismissNoop : () -> Unit {
    override fun invoke() = Unit
}
