/*
 * Stores edits to a product link in shared state, cut to at most 512 characters.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

import kotlin.text.take

private class ProductLinkChange(
    private val productLink: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        productLink.value = it.take(512)
    }
}
