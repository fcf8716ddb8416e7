/*
 * Carries a Google ID token, serialized under the JSON key id_token.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class GoogleAuthBody(
    @SerializedName("id_token") val idToken: String,
)
