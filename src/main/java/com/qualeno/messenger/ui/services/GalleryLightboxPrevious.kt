/*
 * Click callback reporting index - 1 to onIndexChange, e.g. 3 gives 2.
 */
package com.qualeno.messenger.ui.services

internal class GalleryLightboxPrevious(
    private val onIndexChange: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onIndexChange((index - 1))
    }
}
