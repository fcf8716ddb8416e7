/*
 * Makes the key "r-" plus the group user's id, else its uuid; a missing user gives just "r-".
 */
package com.qualeno.messenger.ui.status

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private object RecentKeyOf : Function1<StatusFeedGroupDto, String> {
  override fun invoke(it: StatusFeedGroupDto) = "r-${it.user?.id ?: it.user?.uuid.orEmpty()}"
}
