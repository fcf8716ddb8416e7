package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomsResponse

/** Loads the public rooms list with the default filters, including folders and categories. */
internal class PublicRoomsFetcher(private val social: SocialRepository) {
    suspend operator fun invoke(): PublicRoomsResponse {
        // Only folders and categories are turned on. Every other filter keeps the repository's
        // default.
        return social.publicRooms(
            include_folders = true,
            includeCategories = true,
        )
    }
}
