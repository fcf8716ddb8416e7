/*
 * Request body for a password reset; Gson sends passwordConfirmation as password_confirmation.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ResetPasswordBody(
    val email: String,
    val code: String,
    val password: String,
    @SerializedName("password_confirmation") val passwordConfirmation: String,
)
