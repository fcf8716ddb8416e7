package com.qualeno.messenger

import android.net.Uri

/**
 * Only businessUuid is required. The offering and date default to null.
 */
internal data class ServicesStaffDeepLink(
    val businessUuid: String,
    val offeringUuid: String? = null,
    val date: String? = null,
)

/**
 * The services hub's staff link, `qualeno://services/staff/<business uuid>` or a web
 * `…/m/services/staff/<business uuid>` (the sub-route HubDeepLink leaves out), with the optional
 * `offering` and `date` query values; null for any other link.
 */
internal fun servicesStaffDeepLink(data: Uri?): ServicesStaffDeepLink? {
    if (data == null) return null
    val segs = data.pathSegments.orEmpty()
    val rest = when {
        data.scheme.equals("qualeno", true) && data.host.equals("services", true) -> segs
        else -> segs.indexOf("m").takeIf { it >= 0 && segs.getOrNull(it + 1).equals("services", true) }
            ?.let { segs.drop(it + 2) } ?: return null
    }
    if (rest.size != 2 || !rest[0].equals("staff", true) || rest[1].isBlank()) return null
    return ServicesStaffDeepLink(
        businessUuid = rest[1],
        offeringUuid = data.getQueryParameter("offering")?.takeIf { it.isNotBlank() },
        date = data.getQueryParameter("date")?.takeIf { it.isNotBlank() },
    )
}
