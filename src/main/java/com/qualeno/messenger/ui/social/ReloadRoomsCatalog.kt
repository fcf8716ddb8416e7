/*
 * Resyncs the rooms catalog through the repository, draining pages but stopping after 12.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.RoomsCatalogSyncResponse

internal suspend fun reloadRoomsCatalog(social: SocialRepository): RoomsCatalogSyncResponse =
    social.syncRoomsCatalog(drainPages = true, maxPages = 12)
