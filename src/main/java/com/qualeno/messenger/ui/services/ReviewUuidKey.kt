/*
 * Turns a review into a key: its uuid, else a fixed fallback.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceReviewDto

internal object ReviewUuidKey : (ServiceReviewDto) -> Any {
    override fun invoke(r: ServiceReviewDto): Any = r.uuid ?: ""
}
