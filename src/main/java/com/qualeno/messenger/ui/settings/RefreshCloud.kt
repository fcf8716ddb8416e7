/*
 * Fetches cloud storage state by delegating straight to cloudStorage and returning its response.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.api.CloudStorageResponse
import com.qualeno.messenger.data.api.MessengerApi

internal suspend fun MessengerApi.refreshCloud():
  CloudStorageResponse = cloudStorage()
