/*
 * Forgets which order is being shipped by setting the shared ship UUID state to null.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class ClearShipUuidAction(
    private val shipUuid: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        shipUuid.value = null
    }
}
