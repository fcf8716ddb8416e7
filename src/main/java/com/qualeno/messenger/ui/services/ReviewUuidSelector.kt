/*
 * Maps a review to its uuid, or to an empty string when the uuid is null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceReviewDto

private object ReviewUuidSelector : (ServiceReviewDto) -> String {
    override fun invoke(it: ServiceReviewDto): String = it.uuid ?: ""
}
