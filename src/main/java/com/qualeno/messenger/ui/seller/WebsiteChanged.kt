/*
 * Writes each edited website value into shared state exactly as typed, without validation.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class WebsiteChanged(
    private val website: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        website.value = it
    }
}
