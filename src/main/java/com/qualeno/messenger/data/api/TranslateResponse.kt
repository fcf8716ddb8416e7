/*
 * Wrapper around a translation result, which stays null when the JSON lacks it.
 */
package com.qualeno.messenger.data.api

data class TranslateResponse(
    val translation: TranslateResultDto? = null
)
