package com.qualeno.messenger.ui.market

/**
 * The new page starts a third of the width to the right, e.g. 300 -> 100.
 */
internal object ForwardSlideIn : (Int) -> Int {
    override fun invoke(width: Int): Int = width / 3
}
