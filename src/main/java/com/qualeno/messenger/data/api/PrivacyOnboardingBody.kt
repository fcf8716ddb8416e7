package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * The first-run profile sent once by privacy onboarding; onboarding_done marks it complete. Null
 * fields are left out of the JSON.
 */
data class PrivacyOnboardingBody(
    val role: String,
    val nickname: String,
    val phone: String?,
    val name: String,
    val visibility: String,
    @SerializedName("age_confirmed") val ageConfirmed: Boolean,
    @SerializedName("country_code") val countryCode: String? = null,
    val city: String? = null,
    val area: String? = null,
    @SerializedName("category_id") val categoryId: Long? = null,
    @SerializedName("sub_category_id") val subCategoryId: Long? = null,
    @SerializedName("onboarding_done") val onboardingDone: Boolean = true,
)
