/*
 * Body for answering a friend request; status is sent as a free-form string.
 */
package com.qualeno.messenger.data.api

data class FriendRespondBody(
    val status: String,
)
