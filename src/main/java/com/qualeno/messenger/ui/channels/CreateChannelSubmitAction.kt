/*
 * Wraps form state into a click handler that creates a channel in a coroutine, raising a busy flag
 * meanwhile and routing the new id or an error message to the caller.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CreateChannelSubmitAction(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: ChannelRepository,
    nameState: MutableState<String>,
    descriptionState: MutableState<String>,
    onCreated: (String) -> Unit,
    errorState: MutableState<String?>,
): () -> Unit =
    { sendCreateChannel(scope, busyState, repository, nameState, descriptionState, onCreated, errorState) }

private fun sendCreateChannel(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: ChannelRepository,
    nameState: MutableState<String>,
    descriptionState: MutableState<String>,
    onCreated: (String) -> Unit,
    errorState: MutableState<String?>,
) {
    // Set before the launch so the label switches to Creating… at once.
    busyState.value = true
    scope.launch {
        val result =
            runCatching {
                // Both fields are read when the coroutine runs, so the latest typed values are
                // sent.
                val n = nameState.value
                // A blank description is sent as no description
                val d = descriptionState.value.takeIf { it.isNotBlank() }
                repository.create(n, d)
            }
        result
            .onSuccess { created ->
                val id = created?.uuid
                // A result that is null or has no uuid counts as an error, not as success.
                if (id != null) {
                    onCreated(id)
                } else {
                    errorState.value = "Created but missing id"
                }
            }.onFailure { repositoryError ->
                errorState.value = ApiError.message(repositoryError)
            }
        // Runs after either outcome, since runCatching catches any error thrown by create.
        busyState.value = false
    }
}
