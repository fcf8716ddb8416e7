/*
 * Models the catalogs response: the catalog list, optional metadata, and many optional text
 * fields, each read from a snake_case JSON key named in its SerializedName annotation. Every text
 * field is nullable and defaults to null, so when the response omits a key, that field stays null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only catalogs is non-nullable and has no default. catalogs and meta have no annotation, so each
 * matches the JSON key spelled the same as the property.
 */
data class CatalogsResponse(
    val catalogs: List<CatalogDto>,
    val meta: MetaDto? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("catalog_entry_honesty") val catalogEntryHonesty: String? = null,
    @SerializedName("meta_honesty") val metaHonesty: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("load_busy_hint") val loadBusyHint: String? = null,
    @SerializedName("filter_empty_hint") val filterEmptyHint: String? = null,
    @SerializedName("empty_action_hint") val emptyActionHint: String? = null,
    @SerializedName("create_retry_hint") val createRetryHint: String? = null,
    @SerializedName("draft_filter_honesty") val draftFilterHonesty: String? = null,
    @SerializedName("published_filter_honesty") val publishedFilterHonesty: String? = null,
    @SerializedName("update_retry_hint") val updateRetryHint: String? = null,
    @SerializedName("delete_retry_hint") val deleteRetryHint: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
)
