package com.qualeno.messenger.ui.seller

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the empty-shop button; freelancers add services, everyone else products.
internal class AddFirstItemLabel(
    private val businessProfileType: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // The match is exact and case-sensitive. Null or any other type gets the product label.
        Text(if (businessProfileType.value == "freelancer") "Add first service" else "Add first product")
    }
}
