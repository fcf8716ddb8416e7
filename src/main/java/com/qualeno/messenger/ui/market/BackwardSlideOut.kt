package com.qualeno.messenger.ui.market

/**
 * The old page exits a third of the width to the left, e.g. 300 -> -100.
 */
internal object BackwardSlideOut : (Int) -> Int {
    override fun invoke(width: Int): Int = -width / 3
}
