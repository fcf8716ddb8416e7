/*
 * Click handler that writes its label into the shared MutableState, so composables reading that
 * state recompose.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

/** `onClick` for service group chips. */
internal class SelectServiceGroup(
    private val label: String,
    private val serviceGroup: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        serviceGroup.value = label
    }
}
