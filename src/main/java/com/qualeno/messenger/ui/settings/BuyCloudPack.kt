/*
 * Buys a cloud storage pack by passing the SKU, with a fixed 1, to buyCloudStorage and returning
 * its response.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.api.CloudStorageBuyBody
import com.qualeno.messenger.data.api.CloudStorageResponse
import com.qualeno.messenger.data.api.MessengerApi

internal suspend fun MessengerApi.buyCloudPack(
  sku: String,
): CloudStorageResponse =
  buyCloudStorage(CloudStorageBuyBody(sku, 1))
