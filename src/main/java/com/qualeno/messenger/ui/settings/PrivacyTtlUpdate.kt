package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.ChatRepository

/** Updates the privacy timer to the given number of seconds, ignoring failures. */
internal suspend fun updatePrivacyTtl(repository: ChatRepository, secs: Int) {
    // Any exception is caught and dropped, so the caller never learns whether the update applied.
    runCatching { repository.updatePrivacy(defaultTtlSecs = secs) }
}
