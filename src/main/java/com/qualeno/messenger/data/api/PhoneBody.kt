/*
 * Carries optional contact identifiers: phone, email, peer_id, username and name.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PhoneBody(
    val phone: String? = null,
    val email: String? = null,
    @SerializedName("peer_id") val peerId: Long? = null,
    val username: String? = null,
    val name: String? = null,
)
