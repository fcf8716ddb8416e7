/*
 * Reply to logging out other sessions: a deleted count, whether anything was unlinked, the unlink
 * action, and details of purged crypto data.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LogoutOthersResponse(
    val message: String? = null,
    val deleted: Int? = null,
    val unlinked: Boolean? = null,
    @SerializedName("unlink_action") val unlinkAction: String? = null,
    @SerializedName("crypto_purged") val cryptoPurged: CryptoPurgedDto? = null,
)
