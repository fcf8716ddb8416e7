/*
 * Holds one order as read from API JSON through Gson, with nested DTOs for escrow, shipping, buyer
 * and seller, actions and rendered content. Every property is nullable, so any key the payload
 * omits arrives as null and callers must handle it.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds snake_case keys such as order_number to camelCase properties. The null
 * defaults serve only Kotlin callers, because uuid, title and several others have none.
 */
data class OrderDto(
    val uuid: String?,
    @SerializedName("order_number") val orderNumber: String?,
    val status: String?,
    @SerializedName("status_label") val statusLabel: String? = null,
    val title: String?,
    @SerializedName("total_amount") val totalAmount: Double?,
    val currency: String?,
    val escrow: EscrowDto? = null,
    val lifecycle: String? = null,
    @SerializedName("lifecycle_label") val lifecycleLabel: String? = null,
    val shipping: OrderShippingDto? = null,
    val quantity: Int? = null,
    @SerializedName("escrow_honesty") val escrowHonesty: String? = null,
    val buyer: MessengerUserDto? = null,
    val seller: MessengerUserDto? = null,
    @SerializedName("item_count") val itemCount: Int? = null,
    val actions: OrderActionsDto? = null,
    @SerializedName("action_dismiss_hint") val actionDismissHint: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
    @SerializedName("action_error_hint") val actionErrorHint: String? = null,
    @SerializedName("filter_empty_honesty") val filterEmptyHonesty: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
    @SerializedName("action_busy_hint") val actionBusyHint: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    val rendered: OrderRenderedDto? = null,
)
