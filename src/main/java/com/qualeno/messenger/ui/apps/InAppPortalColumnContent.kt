/*
 * Draws the notices and the button pair shown with an in-app portal page, reading load state that
 * PortalWebViewClient and ProgressChromeClient write and writing some of it back. loadError and
 * offlineBanner decide which notice appears, and progress with the portal id decides a hint for
 * one portal. Both buttons share one rule: with an error or the offline flag set, a press clears
 * the error, asks the WebView in webRef to load the portal address again and bumps reloadNonce;
 * otherwise it calls its own callback.
 */
package com.qualeno.messenger.ui.apps

import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.apps.PartnerPortalSpec
import com.qualeno.messenger.ui.common.SecondaryCtaPair

@Composable
internal fun InAppPortalColumnContent(
    spec: PartnerPortalSpec,
    pLabel: String,
    sLabel: String,
    offlineBanner: MutableState<Boolean>,
    loadError: MutableState<String?>,
    reloadNonce: MutableIntState,
    progress: MutableIntState,
    webRef: MutableState<WebView?>,
    onPrimaryCta: () -> Unit,
    onSecondaryCta: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When offline, the client stores a short offline message in loadError, so the error line
        // is hidden here to avoid showing it beside the fuller offline line below.
        if (loadError.value != null && !offlineBanner.value) {
            Text(
                loadError.value!!,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
        if (offlineBanner.value) {
            Text(
                "Offline · last saved — Retry when online.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
        // Shown only for the portal with id "experts", after progress reaches 100 with no error,
        // meaning the last load finished without a main-frame failure.
        if (spec.id == "experts" && loadError.value == null && progress.intValue >= 100) {
            Text(
                "If this page looks empty, Retry or browse Acme Advisors.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
        SecondaryCtaPair(
            primaryLabel = pLabel,
            onPrimary = {
                // While the page failed or is offline, the button retries the portal instead.
                if (loadError.value != null || offlineBanner.value) {
                    // Clearing here hides the error at once; onPageStarted also clears it, but
                    // only later through a posted task.
                    loadError.value = null
                    // If no WebView is held yet, nothing is loaded, but the error is still cleared
                    // and the counter still changes.
                    webRef.value?.loadUrl(spec.url)
                    // Incremented on every retry press, for example from 2 to 3, so each retry
                    // yields a new value even when the address is the same.
                    reloadNonce.intValue++
                } else {
                    onPrimaryCta()
                }
            },
            secondaryLabel = sLabel,
            onSecondary = {
                if (loadError.value != null || offlineBanner.value) {
                    // Same retry path as the primary button, so either button recovers from an
                    // error or the offline state.
                    loadError.value = null
                    webRef.value?.loadUrl(spec.url)
                    reloadNonce.intValue++
                } else {
                    onSecondaryCta()
                }
            },
        )
    }
}
