package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

import com.qualeno.messenger.data.api.BusinessDto

import kotlin.jvm.functions.Function3

internal class DirectionsLabel(
    private val staff: BusinessDto,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // The pin suffix appears only when maps is non-null and hasPin is true. A null maps or
        // hasPin gives the plain label.
        Text(
            if (staff.maps?.hasPin == true) {
                "Get directions (pin)"
            } else {
                "Get directions"
            },
        )
    }
}
