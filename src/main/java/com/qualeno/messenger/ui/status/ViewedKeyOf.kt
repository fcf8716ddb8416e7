/*
 * Makes the key "v-" plus the user's id, else uuid, so it never equals the "r-" key built for the
 * same user.
 */
package com.qualeno.messenger.ui.status

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private object ViewedKeyOf : Function1<StatusFeedGroupDto, String> {
  override fun invoke(it: StatusFeedGroupDto) = "v-${it.user?.id ?: it.user?.uuid.orEmpty()}"
}
