/*
 * Shared do-nothing callback for places that require an action.
 */
package com.qualeno.messenger.ui.settings

private object StorageSettingsScreenNoOp : () -> Unit {
    override fun invoke() {}
}
