/*
 * Renders the helper text under the link field: a hint when the field is blank, the link's host
 * when MusicLinkNormalizer.isHttpUrl accepts it and a host can be derived, and otherwise an
 * error-coloured prompt.
 */
package com.qualeno.messenger.ui.status

import java.net.URI
import com.qualeno.messenger.data.MusicLinkNormalizer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LinkUrlSupportingText(linkUrlState: MutableState<String>) = @Composable {
    val host = linkHost(linkUrlState)
    // Branch order matters: a URL that passes the check but yields no host falls through to the
    // third branch and shows the error text.
    when {
        getLinkUrl(linkUrlState).isBlank() ->
            Text("Spotify, YouTube, Apple Music, etc.")
        linkOk(getLinkUrl(linkUrlState)) && host != null ->
            Text("Link · $host")
        getLinkUrl(linkUrlState).isNotBlank() ->
            Text("Use an http(s) URL", color = MaterialTheme.colorScheme.error)
    }
}

private fun getLinkUrl(linkUrlState: MutableState<String>): String = linkUrlState.value

private fun linkOk(linkUrl: String): Boolean = MusicLinkNormalizer.isHttpUrl(linkUrl)

private fun linkHost(linkUrlState: MutableState<String>): String? = runCatching {
    MusicLinkNormalizer.normalize(linkUrlState.value)?.let { normalized -> URI(normalized).host?.removePrefix("www.")?.takeIf { it.isNotBlank() } }
}.getOrNull()
