/*
 * Turns an index into a content type by passing items[index] to the stored lambda, so an
 * out-of-range index throws.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private class StatusTallStripContentTypeAt(
    private val contentType: (StatusFeedGroupDto) -> Any?,
    private val items: List<StatusFeedGroupDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
