/*
 * Describes one report reason as a code with a label and an optional description.
 */
package com.qualeno.messenger.data.api

data class ReportReasonDto(
    val code: String?,
    val label: String?,
    val description: String? = null,
)
