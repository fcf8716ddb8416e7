/*
 * Derives a numeric key for each friendship: the peer id, else the friendship's own id, else 0, so
 * entries with neither id all share 0.
 */
package com.qualeno.messenger.ui.broadcast

import com.qualeno.messenger.data.api.FriendshipDto

internal val keySelector: (FriendshipDto) -> Number = { it.peer?.id ?: it.id ?: 0 }
