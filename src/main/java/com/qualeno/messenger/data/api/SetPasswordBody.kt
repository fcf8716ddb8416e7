/*
 * Gson request body pairing a new password with its confirmation copy.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SetPasswordBody(
    val password: String,
    @SerializedName("password_confirmation") val passwordConfirmation: String,
)
