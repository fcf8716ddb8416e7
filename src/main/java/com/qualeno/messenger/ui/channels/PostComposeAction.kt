/*
 * Submits the compose body as a new channel post, then refreshes the channel. The action checks
 * the text, sets busy and launches a coroutine that calls createPost. Success clears and closes
 * the composer, sets a flash message and calls reloadChannel. Failure puts the API message into
 * both the compose and screen errors. reloadChannel fetches channel details and posts in separate
 * steps, so one failing call does not undo the other.
 */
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
        // Blank or whitespace-only text never reaches the repository, and the user sees an inline
        // error instead.
        if (composeBody.value.isBlank()) {
            composeError.value = "Write something before posting."
            return
        }
        busy.value = true
        composeError.value = null
        scope.launch {
            runCatching {
                // The body is trimmed before sending, so "  hi " posts as "hi".
                repository.createPost(channelUuid, composeBody.value.trim())
            }.onSuccess {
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
                error.value = composeError.value
            }
            // This runs after either outcome and re-enables the button, without waiting for the
            // reload launched on success.
            busy.value = false
        }
    }
}

/**
 * Reloads the channel and its posts, as the profile screen's reload does: a failed show sets the
 * error and keeps the channel; a failed posts fetch keeps the old list.
 */
internal fun reloadChannel(
    scope: CoroutineScope,
    channel: MutableState<ChannelDto?>,
    loading: MutableState<Boolean>,
    repository: ChannelRepository,
    channelUuid: String,
    error: MutableState<String?>,
    posts: MutableState<List<ChannelPostDto>>,
) {
    scope.launch {
        // The spinner shows only when no channel is cached yet, so a refresh keeps the old content
        // visible.
        loading.value = channel.value == null
        try {
            channel.value = repository.show(channelUuid)
            error.value = null
        } catch (e: Throwable) {
            error.value = ApiError.message(e)
        }
        // Posts are fetched even if the show call failed, and a failure here leaves the error
        // value untouched.
        try {
            posts.value = repository.posts(channelUuid)
        } catch (_: Throwable) {
            // keep whatever we have
        }
        loading.value = false
    }
}
