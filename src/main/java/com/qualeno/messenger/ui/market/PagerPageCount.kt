package com.qualeno.messenger.ui.market

/** Page count for the listing's image pager; always at least one page. */
internal class PagerPageCount(private val images: List<String>) : () -> Int {
  /**
   * An empty image list still yields one page: 0 images gives 1.
   */
  override fun invoke(): Int = images.size.coerceAtLeast(1)
}
