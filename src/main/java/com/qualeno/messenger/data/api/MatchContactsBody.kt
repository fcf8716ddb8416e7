/*
 * Carries phone numbers and emails to match; either list may be null.
 */
package com.qualeno.messenger.data.api

data class MatchContactsBody(
    val phones: List<String>? = null,
    val emails: List<String>? = null
)
