/*
 * Builds a key from index and URL, so (3, x.jpg) gives 3:x.jpg.
 */
package com.qualeno.messenger.ui.seller

private object ItemKey : Function2<Int, String, String> {
    override fun invoke(i: Int, url: String): String = "$i:$url"
}
