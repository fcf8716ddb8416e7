package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelDto

/**
 * Zero-argument wrapper around reload; unlike SaveAction it takes no busy or flash state.
 */
internal class ReloadAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val channels: com.qualeno.messenger.data.ChannelRepository,
    private val channelUuid: String,
    private val onChannelUpdated: (ChannelDto) -> Unit,
    private val followMode: MutableState<String>,
    private val followersPrivacy: MutableState<String>,
    private val inviteEnabled: MutableState<Boolean>,
    private val honesty: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The argument order differs from save's, and same-typed states can be swapped without a
        // compile error.
        reload(
            scope,
            loading,
            error,
            channels,
            channelUuid,
            onChannelUpdated,
            followMode,
            followersPrivacy,
            inviteEnabled,
            honesty,
        )
    }
}
