/*
 * Resets three dialog states from one callback, passing false to setShowCreate first, then null to
 * setEditLabel and setDialogError, in that order.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChatLabelDto

internal class CloseCreateDialogAction(
    private val showCreate: MutableState<Boolean>,
    private val editLabel: MutableState<ChatLabelDto?>,
    private val dialogError: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        setShowCreate(showCreate, false)
        setEditLabel(editLabel, null)
        setDialogError(dialogError, null)
    }
}
