/*
 * Gson model for an order-list payload: the list of orders plus many optional text fields, each
 * read from the snake_case JSON key named in its @SerializedName and left null when not sent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * orders is the only parameter without a default, so it is the one value the constructor requires;
 * every hint and honesty string may be null, so a caller needs its own fallback before showing
 * one.
 */
data class OrdersResponse(
    val orders: List<OrderDto>,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    @SerializedName("pending_honesty") val pendingHonesty: String? = null,
    @SerializedName("escrow_honesty") val escrowHonesty: String? = null,
    @SerializedName("role_hint") val roleHint: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("load_busy_hint") val loadBusyHint: String? = null,
    @SerializedName("accept_honesty") val acceptHonesty: String? = null,
    @SerializedName("complete_honesty") val completeHonesty: String? = null,
    @SerializedName("cancel_honesty") val cancelHonesty: String? = null,
    @SerializedName("meta_honesty") val metaHonesty: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("action_busy_hint") val actionBusyHint: String? = null,
    @SerializedName("action_error_hint") val actionErrorHint: String? = null,
    @SerializedName("filter_empty_honesty") val filterEmptyHonesty: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    @SerializedName("action_dismiss_hint") val actionDismissHint: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
)
