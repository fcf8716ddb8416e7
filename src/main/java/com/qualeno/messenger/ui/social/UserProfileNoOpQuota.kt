/*
 * A shared quota callback that ignores the IntroDmQuotaDto it receives.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.IntroDmQuotaDto

object UserProfileNoOpQuota : (IntroDmQuotaDto) -> Unit {
    override fun invoke(quota: IntroDmQuotaDto) = Unit
}
