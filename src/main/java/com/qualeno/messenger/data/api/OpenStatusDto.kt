/*
 * Holds an optional label and open flag; Gson maps the JSON key is_open to isOpen.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class OpenStatusDto(
    val label: String? = null,
    @SerializedName("is_open") val isOpen: Boolean? = null,
)
