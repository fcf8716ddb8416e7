package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PostComposeAction(
    private val scope: CoroutineScope,
    private val composeBody: MutableState<String>,
    private val composeError: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val repository: ChannelRepository,
    private val channelUuid: String,
    private val composeOpen: MutableState<Boolean>,
    private val adminFlash: MutableState<String?>,
    private val channel: MutableState<ChannelDto?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val posts: MutableState<List<ChannelPostDto>>,
) : () -> Unit {
    override fun invoke() {
        // Whitespace-only text counts as empty, so nothing is sent and busy stays false.
        if (composeBody.value.isBlank()) {
            composeError.value = "Write something before posting."
            return
        }
        // Set before launching so the button switches to "Posting…" at once.
        busy.value = true
        composeError.value = null
        scope.launch {
            runCatching {
                // Leading and trailing whitespace is stripped only in what is sent.
                repository.createPost(channelUuid, composeBody.value.trim())
            }.onSuccess {
                // The draft is cleared and the composer closed only after the server accepts it.
                composeBody.value = ""
                composeOpen.value = false
                adminFlash.value = "Update posted"
                reloadChannel(
                    scope,
                    channel,
                    loading,
                    repository,
                    channelUuid,
                    error,
                    posts
                )
            }.onFailure { e ->
                composeError.value = ApiError.message(e)
                // The same message is copied to the screen-level error.
                error.value = composeError.value
            }
            // Reached after either outcome.
            busy.value = false
        }
    }
}
