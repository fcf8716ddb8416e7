/*
 * Turns an area into an "id-name" label, so id 7 with name Kazan gives "7-Kazan".
 */
package com.qualeno.messenger.ui.geo

import com.qualeno.messenger.data.api.GeoAreaDto

internal object GeoAreaLabel : (GeoAreaDto) -> String {
    override fun invoke(
        it: GeoAreaDto,
    ): String = "${it.id}-${it.name}"
}
