/*
 * Identifies a room topic by uuid, slug and title, all nullable.
 */
package com.qualeno.messenger.data.api

data class RoomTopicDto(
    val uuid: String? = null,
    val slug: String? = null,
    val title: String? = null,
)
