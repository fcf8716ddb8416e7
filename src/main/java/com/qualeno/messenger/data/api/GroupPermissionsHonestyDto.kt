/*
 * Holds a Gson-parsed response on group permissions: whether the caller may edit them, who may
 * send, edit info or add members, and hint strings for each state. Every field is nullable with a
 * null default, so keys missing from the JSON stay null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only provider lacks a SerializedName, so Gson matches it to the JSON key "provider" by field
 * name; the who-can values arrive as plain strings, not enums.
 */
data class GroupPermissionsHonestyDto(
    @SerializedName("can_edit_group_permissions") val canEditGroupPermissions: Boolean? = null,
    @SerializedName("announcement_forces_admins_send") val announcementForcesAdminsSend: Boolean? = null,
    @SerializedName("who_can_send") val whoCanSend: String? = null,
    @SerializedName("who_can_edit_info") val whoCanEditInfo: String? = null,
    @SerializedName("who_can_add_members") val whoCanAddMembers: String? = null,
    @SerializedName("send_hint") val sendHint: String? = null,
    @SerializedName("edit_info_hint") val editInfoHint: String? = null,
    @SerializedName("add_members_hint") val addMembersHint: String? = null,
    @SerializedName("permissions_hint") val permissionsHint: String? = null,
    @SerializedName("not_admin_hint") val notAdminHint: String? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("load_busy_hint") val loadBusyHint: String? = null,
    val provider: String? = null,
    @SerializedName("meta_cloud_connected") val metaCloudConnected: Boolean? = null,
    @SerializedName("invite_honesty") val inviteHonesty: String? = null,
    @SerializedName("announce_honesty") val announceHonesty: String? = null,
    @SerializedName("empty_patch_hint") val emptyPatchHint: String? = null,
)
