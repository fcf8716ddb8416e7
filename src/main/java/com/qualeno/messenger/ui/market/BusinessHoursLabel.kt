/*
 * Formats one business-hours day as its day, then open-close times.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.BusinessHoursDayDto

private val businessHoursLabel: (BusinessHoursDayDto) -> CharSequence = { "${it.day} ${it.open}-${it.close}" }
