/*
 * Request body carrying a single optional enabled flag.
 */
package com.qualeno.messenger.data.api

data class InviteEnabledBody(
    val enabled: Boolean? = null,
)
