package com.qualeno.messenger.ui.market

/**
 * Returns a positive third of the width, e.g. 300 -> 100.
 */
internal object ForwardSlideOut : (Int) -> Int {
    override fun invoke(width: Int): Int = width / 3
}
