/*
 * Holds the lock-folder cloud storage state that Gson reads from JSON: usage in bytes and
 * gigabytes, wallet, offered packages, coupon and a message. Snake_case keys map to camelCase
 * fields through SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so keys missing from the JSON stay null.
 */
data class LockFolderCloudDto(
    val honesty: String? = null,
    @SerializedName("bytes_purchased") val bytesPurchased: Long? = null,
    @SerializedName("bytes_used") val bytesUsed: Long? = null,
    @SerializedName("bytes_remaining") val bytesRemaining: Long? = null,
    @SerializedName("gb_purchased") val gbPurchased: Double? = null,
    @SerializedName("gb_used") val gbUsed: Double? = null,
    val wallet: LockFolderCloudWalletDto? = null,
    val packages: List<LockFolderCloudPackageDto>? = null,
    val coupon: LockFolderCloudCouponDto? = null,
    val message: String? = null,
)
