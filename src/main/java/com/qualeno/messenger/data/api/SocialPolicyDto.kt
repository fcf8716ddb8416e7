/*
 * Holds three optional string settings, public, market and friends, each defaulting to null.
 */
package com.qualeno.messenger.data.api

data class SocialPolicyDto(
    val `public`: String? = null,
    val market: String? = null,
    val friends: String? = null,
)
