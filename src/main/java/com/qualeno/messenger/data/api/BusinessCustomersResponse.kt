/*
 * Wraps a list of business customers with an optional message from the response.
 */
package com.qualeno.messenger.data.api

data class BusinessCustomersResponse(
    val customers: List<BusinessCustomerDto> = emptyList(),
    val message: String? = null
)
