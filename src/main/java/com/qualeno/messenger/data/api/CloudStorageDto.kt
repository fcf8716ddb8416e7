/*
 * Gson-mapped snapshot of cloud storage usage, quota and purchase options, nesting a list of plan
 * DTOs and a wallet DTO. Every field is nullable with a null default, so callers must handle
 * absent values. Nothing is computed here: byte counts and percentUsed stay as the server sent
 * them.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CloudStorageDto(
    @SerializedName("used_bytes") val usedBytes: Long? = null,
    @SerializedName("quota_bytes") val quotaBytes: Long? = null,
    @SerializedName("free_bytes") val freeBytes: Long? = null,
    @SerializedName("purchased_bytes") val purchasedBytes: Long? = null,
    @SerializedName("remaining_bytes") val remainingBytes: Long? = null,
    @SerializedName("percent_used") val percentUsed: Double? = null,
    val enforce: Boolean? = null,
    val plans: List<CloudStoragePlanDto>? = null,
    val wallet: CloudStorageWalletDto? = null,
    val honesty: String? = null,
    @SerializedName("separate_from_lock_folder") val separateFromLockFolder: Boolean? = null
)
