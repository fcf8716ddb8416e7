/*
 * Sends one purchase request for a fixed sku and suspends until the client returns the response.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.api.CloudStorageBuyBody
import com.qualeno.messenger.data.api.CloudStorageResponse
import com.qualeno.messenger.data.api.MessengerApi

internal class QualeNoCloudScreenBuyRequest(
    private val client: MessengerApi,
    private val sku: String
) {
    /**
     * Every purchase made through this class sends 1 as the second body value.
     */
    suspend operator fun invoke(): CloudStorageResponse = client.buyCloudStorage(
        CloudStorageBuyBody(sku, 1),
    )
}
