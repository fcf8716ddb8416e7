/*
 * Describes a JSON payload decoded with Gson that carries a message, a MessengerUserDto, two
 * Boolean flags and many optional strings, each read from its snake_case key through
 * @SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, and a key absent from the JSON leaves its property null. Callers
 * building it in Kotlin must pass message and user, since only they lack defaults. Unannotated
 * properties such as provider match keys by their own names.
 */
data class BlockWrap(
    val message: String?,
    val user: MessengerUserDto?,
    @SerializedName("hidden_from_chat_list") val hiddenFromChatList: Boolean? = null,
    @SerializedName("meta_cloud_connected") val metaCloudConnected: Boolean? = null,
    @SerializedName("block_honesty") val blockHonesty: String? = null,
    @SerializedName("groups_honesty") val groupsHonesty: String? = null,
    val provider: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("not_notified_honesty") val notNotifiedHonesty: String? = null,
    @SerializedName("calls_honesty") val callsHonesty: String? = null,
    @SerializedName("meta_honesty") val metaHonesty: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    @SerializedName("block_success_honesty") val blockSuccessHonesty: String? = null,
    @SerializedName("sync_honesty") val syncHonesty: String? = null,
    @SerializedName("block_dismiss_hint") val blockDismissHint: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
)
