/*
 * Holds the API client and fetches the current cloud storage response again on each suspending
 * call.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.api.CloudStorageResponse
import com.qualeno.messenger.data.api.MessengerApi

internal class QualeNoCloudScreenRefreshRequest(
    private val client: MessengerApi
) {
    suspend operator fun invoke(): CloudStorageResponse = client.cloudStorage()
}
