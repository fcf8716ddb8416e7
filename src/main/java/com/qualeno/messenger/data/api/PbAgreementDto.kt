/*
 * Holds an agreement payload read by Gson, where @SerializedName binds snake_case JSON keys to
 * camelCase properties; every property has a default, so keys missing from the JSON keep those
 * defaults.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbAgreementDto(
    val version: String? = null,
    val title: String? = null,
    @SerializedName("body_markdown")
    val bodyMarkdown: String? = null,
    @SerializedName("has_valid_signature")
    val hasValidSignature: Boolean = false,
    @SerializedName("min_contribution_usd")
    val minContributionUsd: Double = 150.0,
    val currency: String? = "USD",
    @SerializedName("project_closed")
    val projectClosed: Boolean = false,
    val honesty: String? = null,
    val signature: PbSignatureDto? = null,
)
