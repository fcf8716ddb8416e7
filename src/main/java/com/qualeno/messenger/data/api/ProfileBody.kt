/*
 * Carries user profile fields as a Gson-mapped data class, where every property is nullable and
 * defaults to null, so a caller sets only the fields it has.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ProfileBody(
    val name: String? = null,
    val nickname: String? = null,
    val username: String? = null,
    val about: String? = null,
    @SerializedName("profile_link") val profileLink: String? = null,
    val phone: String? = null,
    val visibility: String? = null,
    val discoverable: Boolean? = null,
    @SerializedName("status_privacy") val statusPrivacy: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    val city: String? = null,
    val area: String? = null,
    @SerializedName("industry_slug") val industrySlug: String? = null,
    val gender: String? = null,
    @SerializedName("looking_for") val lookingFor: String? = null,
    @SerializedName("social_purpose") val socialPurpose: String? = null,
    @SerializedName("birth_year") val birthYear: Int? = null,
    @SerializedName("onboarding_done") val onboardingDone: Boolean? = null,
    @SerializedName("age_confirmed") val ageConfirmed: Boolean? = null,
    @SerializedName("terms_accepted") val termsAccepted: Boolean? = null,
)
