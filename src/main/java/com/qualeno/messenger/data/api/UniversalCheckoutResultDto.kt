/*
 * Carries one optional message nested under the checkout response's result field.
 */
package com.qualeno.messenger.data.api

data class UniversalCheckoutResultDto(
    val message: String? = null,
)
