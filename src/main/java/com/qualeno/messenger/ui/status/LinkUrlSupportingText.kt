package com.qualeno.messenger.ui.status

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LinkUrlSupportingText(linkUrlState: MutableState<String>) = @Composable {
    // Branch order matters: blank shows a hint, a valid link shows its host, and anything else
    // shows the error.
    val host = linkHost(linkUrlState)
    when {
        getLinkUrl(linkUrlState).isBlank() ->
            Text("Spotify, YouTube, Apple Music, etc.")
        linkOk(getLinkUrl(linkUrlState)) && host != null ->
            Text("Link · $host")
        getLinkUrl(linkUrlState).isNotBlank() ->
            Text("Use an http(s) URL", color = MaterialTheme.colorScheme.error)
    }
}
