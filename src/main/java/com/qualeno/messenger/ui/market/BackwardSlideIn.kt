package com.qualeno.messenger.ui.market

/**
 * Integer division truncates toward zero, so width 100 gives -33.
 */
internal object BackwardSlideIn : (Int) -> Int {
    override fun invoke(width: Int): Int = -width / 3
}
