/*
 * Pairs a block duration code with its label, both nullable.
 */
package com.qualeno.messenger.data.api

data class RfqBlockDurationDto(val code: String? = null, val label: String? = null)
