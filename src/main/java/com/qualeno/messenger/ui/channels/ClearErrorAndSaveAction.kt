/*
 * Wraps a channel-settings save as a no-argument callback. Invoking it first clears the shared
 * error state, then passes every captured state holder, the repository and the channel id to the
 * top-level save function. The holders are Compose MutableState objects shared with the caller, so
 * any write made here or inside save is seen by whatever reads them.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelDto

internal class ClearErrorAndSaveAction(
    private val error: MutableState<String?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val flash: MutableState<String?>,
    private val channels: com.qualeno.messenger.data.ChannelRepository,
    private val channelUuid: String,
    private val followMode: MutableState<String>,
    private val followersPrivacy: MutableState<String>,
    private val onChannelUpdated: (ChannelDto) -> Unit,
    private val inviteEnabled: MutableState<Boolean>,
    private val honesty: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Clearing comes before save, so a message left by an earlier attempt is already gone when
        // the save begins.
        setError(error, null)
        save(
            scope,
            busy,
            loading,
            error,
            flash,
            channels,
            channelUuid,
            followMode,
            followersPrivacy,
            onChannelUpdated,
            inviteEnabled,
            honesty,
        )
    }
}

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
