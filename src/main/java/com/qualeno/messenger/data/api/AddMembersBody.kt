/*
 * Request body that sends a list of phone numbers under the JSON key member_phones.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AddMembersBody(
    @SerializedName("member_phones") val memberPhones: List<String>,
)
