/*
 * Sends the current announcement draft to the community through the repository; on success it
 * clears the draft, shows a banner and calls onEventPosted, and on failure it reports the ApiError
 * message.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError

/**
 * Post a new announcement from the admin panel.
 */
internal suspend fun postAnnouncementLambda(communityUuid: String, repository: FeaturesRepository, onError: (String) -> Unit, onBanner: (String) -> Unit, announcementDraft: MutableState<String>, onEventPosted: () -> Unit, busy: MutableState<Boolean>) {
    runCatching {
        val text = announcementDraft.value
        repository.communityPostAnnouncement(communityUuid, text)
    }.onSuccess {
        // Cleared only on success, so a failed post keeps the typed text.
        announcementDraft.value = ""
        onBanner("Announcement posted")
        onEventPosted()
    }.onFailure { e ->
        onError(ApiError.message(e))
    }
    busy.value = false
}
