/*
 * Selects the backup with the captured id when tapped, but ignores the tap while busy is true.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

class ChatBackupSelectBackupGuardedLambda(
    private val id: Long,
    private val busy: MutableState<Boolean>,
    private val selectedBackupId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        if (!isBusy(busy)) {
            setSelectedBackupId(selectedBackupId, id)
        }
    }
}

/**
 * File-private, so it does not clash with the same-named helpers in sibling files.
 */
private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

private fun setSelectedBackupId(s: MutableState<Long?>, v: Long?) { s.value = v }
