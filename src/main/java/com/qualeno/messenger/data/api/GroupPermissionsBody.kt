/*
 * Carries three nullable admin-only permission flags under snake_case JSON keys; with default
 * settings, Gson leaves out any flag still null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class GroupPermissionsBody(
    @SerializedName("only_admins_can_message") val onlyAdminsCanMessage: Boolean? = null,
    @SerializedName("only_admins_can_edit_info") val onlyAdminsCanEditInfo: Boolean? = null,
    @SerializedName("only_admins_can_add_members") val onlyAdminsCanAddMembers: Boolean? = null,
)
