/*
 * Community group payload of group uuids, sent under the group_uuids key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SyncCommunityGroupsBody(@SerializedName("group_uuids") val groupUuids: List<String>)
