/*
 * Request body for age confirmation; Gson writes its fields under the keys age_confirmed and
 * birth_year.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ConfirmAgeBody(
    @SerializedName("age_confirmed") val ageConfirmed: Boolean? = null,
    @SerializedName("birth_year") val birthYear: Int? = null,
)
