/*
 * Wraps the top-level save function as a no-argument callback. It captures the coroutine scope,
 * the repository, the channel id, the change callback and every MutableState that save receives.
 * Unlike ClearErrorAndSaveAction, it does not touch the error state before calling save, so any
 * earlier message is still set when save starts.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelDto

internal class SaveAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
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
