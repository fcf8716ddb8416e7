/*
 * Gson-mapped reply about the current user, with an optional message, phone and previous phone,
 * note and action.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MeResponse(
    val user: MessengerUserDto,
    val message: String? = null,
    val phone: String? = null,
    @SerializedName("previous_phone") val previousPhone: String? = null,
    val note: String? = null,
    val action: String? = null,
)
