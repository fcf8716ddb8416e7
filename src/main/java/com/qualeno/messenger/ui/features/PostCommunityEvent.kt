/*
 * Posts an event built from three text fields through the repository. On success it clears the
 * fields, sets a banner and calls onEventPosted. On failure it passes the error's message to
 * setError. setBusy(false) runs after either outcome.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError

/** Post an announcement event to the open community (admin). */
internal suspend fun postCommunityEvent(
    repo: FeaturesRepository,
    communityUuid: String,
    eventTitle: MutableState<String>,
    eventDescription: MutableState<String>,
    eventLocation: MutableState<String>,
    setBanner: (String) -> Unit,
    onEventPosted: () -> Unit,
    setError: (String) -> Unit,
    setBusy: (Boolean) -> Unit,
) {
    runCatching {
        val title = eventTitle.value
        // A blank description or location is sent as null, while the title is sent as-is even when
        // blank.
        val desc = eventDescription.value.takeIf { it.isNotBlank() }
        val loc = eventLocation.value.takeIf { it.isNotBlank() }
        repo.communityPostEvent(communityUuid, title, desc, location = loc)
    }
        .onSuccess {
            // The fields are cleared only after a successful post, so a failed post keeps the
            // user's input for another try.
            eventTitle.value = ""
            eventDescription.value = ""
            eventLocation.value = ""
            setBanner("Event posted to announcements")
            onEventPosted()
        }
        .onFailure { setError(ApiError.message(it)) }
    setBusy(false)
}
