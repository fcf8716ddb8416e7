/*
 * Three optional policy strings, each null unless the response supplies it.
 */
package com.qualeno.messenger.data.api

data class BroadcastPolicyDto(
    val broadcast: String? = null,
    val ads: String? = null,
    val stop: String? = null,
)
