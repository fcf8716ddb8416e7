/*
 * One broadcast member from the API; any field may arrive null.
 */
package com.qualeno.messenger.data.api

data class BroadcastMemberDto(
    val id: Long?,
    val uuid: String?,
    val name: String?,
    val visibility: String? = null,
    val city: String? = null,
)
