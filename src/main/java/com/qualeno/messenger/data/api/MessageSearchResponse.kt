/*
 * Carries search hits under three separate lists, results, hits and messages, plus an optional
 * message string.
 */
package com.qualeno.messenger.data.api

data class MessageSearchResponse(
    val results: List<MessageSearchHitDto> = emptyList(),
    val hits: List<MessageSearchHitDto> = emptyList(),
    val messages: List<MessageSearchHitDto> = emptyList(),
    val message: String? = null,
)
