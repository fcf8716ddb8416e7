/*
 * Holds the Gson-mapped JSON record of whether a peer's identity key is trusted, with its safety
 * number digits and verification time.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class IdentityTrustDto(
    @SerializedName("peer_user_id") val peerUserId: Long? = null,
    val trusted: Boolean? = null,
    @SerializedName("trusted_identity_key") val trustedIdentityKey: String? = null,
    @SerializedName("safety_number_digits") val safetyNumberDigits: String? = null,
    @SerializedName("verified_at") val verifiedAt: String? = null,
)
