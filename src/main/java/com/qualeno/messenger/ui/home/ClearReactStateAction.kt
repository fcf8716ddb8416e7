/*
 * Clears a post's reaction error, soft warning, recorded attempt and busy kind. It does this only
 * when the shared error state is tagged with that post's uuid, so an error belonging to another
 * post stays visible.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelPostDto

internal class ClearReactStateAction(
    private val post: ChannelPostDto,
    private val channelReactErrorUuidState: MutableState<String?>,
    private val channelReactErrorState: MutableState<String?>,
    private val channelReactSoftWarnState: MutableState<String?>,
    private val channelLastReactAttemptState: MutableState<Pair<String, String>?>,
    private val channelReactBusyKindState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // The error uuid is the one slot that says which post owns the shared reaction state. If
        // both it and the post uuid are null, the check still passes and everything is cleared.
        if (channelReactErrorUuidState.value == post.uuid) {
            channelReactErrorState.value = null
            channelReactErrorUuidState.value = null
            channelReactSoftWarnState.value = null
            channelLastReactAttemptState.value = null
            channelReactBusyKindState.value = null
        }
    }
}
