/*
 * Holds an optional community name, description and membership mode, each defaulting to null;
 * membershipMode maps to the membership_mode key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class UpdateCommunityBody(
    val name: String? = null,
    val description: String? = null,
    @SerializedName("membership_mode") val membershipMode: String? = null
)
