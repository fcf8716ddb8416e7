/*
 * Selects the backup with the captured id on every tap; unlike the guarded variant, it never
 * checks a busy flag.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

class ChatBackupSelectBackupLambda(
    private val id: Long,
    private val selectedBackupId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        setSelectedBackupId(selectedBackupId, id)
    }
}

private fun setSelectedBackupId(s: MutableState<Long?>, v: Long?) { s.value = v }
