/*
 * Builds a string key for a status group from its user.
 */
package com.qualeno.messenger.ui.status

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private object StatusGroupKey : (StatusFeedGroupDto) -> String {
    override fun invoke(it: StatusFeedGroupDto): String {
        val u = it.user
        // Uses id first, then uuid. For example, null id with uuid "abc" gives "m-abc", and no
        // user gives "m-".
        val stable = u?.id ?: u?.uuid ?: ""
        return "m-$stable"
    }
}
