/*
 * Reply to code verification, where token and user are declared non-null while is_new and
 * has_password may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class VerifyOtpResponse(
    val message: String?,
    val token: String,
    @SerializedName("is_new") val isNew: Boolean?,
    @SerializedName("has_password") val hasPassword: Boolean? = null,
    val user: MessengerUserDto,
)
