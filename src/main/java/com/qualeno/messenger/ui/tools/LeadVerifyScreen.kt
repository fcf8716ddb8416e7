/*
 * Shows the LeadVerify screen. It loads badge and membership status and the list of plans from the
 * app's API, lets the user pick a payment provider and subscribe to a plan, and lets them cancel
 * an active membership. All state lives in remembered Compose values. Every network call runs in a
 * coroutine from the composition's scope and writes its result back into that state, which redraws
 * the screen. Cancel and checkouts without a redirect URL end by calling reload, so the badges
 * reflect the server after the change.
 */
package com.qualeno.messenger.ui.tools

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.api.LeadVerifyCheckoutBody
import com.qualeno.messenger.data.api.LeadVerifyConfirmBody
import com.qualeno.messenger.data.api.LeadVerifyPlanDto
import com.qualeno.messenger.data.api.LeadVerifyStatusResponse
import kotlinx.coroutines.launch

@Composable
fun LeadVerifyToolScreen(
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // The API is taken from the application's container once per composition. If the cast or
    // lookup throws, it stays null and reload reports it instead of crashing.
    val api = remember { runCatching { (context.applicationContext as MessengerApp).container.api }.getOrNull() }
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    var status by remember { mutableStateOf<LeadVerifyStatusResponse?>(null) }
    var plans by remember { mutableStateOf<List<LeadVerifyPlanDto>>(emptyList()) }
    // The provider name is sent with every checkout request. The two chips below switch it between
    // their two values, starting at stripe.
    var provider by remember { mutableStateOf("stripe") }

    fun reload() {
        // With no API, no coroutine runs to clear loading, so this branch leaves the loading state
        // itself and sets an error.
        val a = api ?: run { error = "API unavailable"; loading = false; return }
        scope.launch {
            loading = true
            error = null
            // Status is assigned before plans are fetched. If the plans call fails, the new status
            // still shows while plans keep their previous list.
            runCatching {
                status = a.leadVerifyStatus()
                plans = a.leadVerifyPlans().plans.orEmpty()
            }.onFailure { error = it.message ?: "Failed to load LeadVerify" }
            // This runs after both success and failure, so the loading text is cleared even when a
            // call throws.
            loading = false
        }
    }

    fun subscribe(plan: LeadVerifyPlanDto) {
        // A plan without a slug cannot be sent to checkout, so the tap is ignored.
        val slug = plan.slug ?: return
        scope.launch {
            runCatching {
                val res = api?.leadVerifyCheckout(LeadVerifyCheckoutBody(slug, provider)) ?: return@launch
                val url = res.checkoutUrl
                // A returned checkout URL means payment happens outside the app. The URL is opened
                // in whatever app handles the link, and the coroutine stops without a reload. If
                // no activity can handle the link, startActivity throws and its message lands in
                // error.
                if (!url.isNullOrBlank()) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    info = "Complete Stripe Checkout, then return and refresh."
                    return@launch
                }
                // Demo/sandbox checkouts are confirmed right away with the returned token
                if (res.requiresConfirmation == true && res.demoMode == true && res.confirmToken != null &&
                    res.payment?.id != null
                ) {
                    // The payment is confirmed here only when the response asks for confirmation,
                    // is in demo mode, and carries both a token and a payment id.
                    api.leadVerifyConfirmCheckout(LeadVerifyConfirmBody(res.payment.id, res.confirmToken))
                    info = "Sandbox confirmed — LeadVerify active"
                } else {
                    // Any other response shows the server's message, or a generic one if it has
                    // none.
                    info = res.message ?: "Checkout started"
                }
                // Reload clears error but not info, so the message set above stays visible with
                // the refreshed badges.
                reload()
            }.onFailure { error = it.message }
        }
    }

    fun cancelMembership() {
        scope.launch {
            runCatching {
                api?.leadVerifyCancel()
                info = "Membership canceled"
                reload()
            }.onFailure { error = it.message }
        }
    }

    // Keyed on Unit, the first load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    ToolsScaffold(
        title = "LeadVerify",
        subtitle = "Badges · monthly",
        onBack = onBack,
    ) {
        Column(Modifier.fillMaxSize()) {
            // The server's disclaimer takes precedence. The fixed text shows until status loads,
            // or if status has no disclaimer.
            Text(
                status?.honesty
                    ?: "QualeNo verification & membership only — not WhatsApp / Meta blue tick.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(8.dp))
            // While loading, the error, info, badges and plans are all hidden.
            if (loading) {
                Text("Loading…")
            } else {
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                info?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                status?.badges?.let { b ->
                    Text("Badges", fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    // A badge reads "on" only when its active flag is exactly true. A missing
                    // badge object or a null flag reads "off".
                    Text("Phone ✓: ${if (b.phoneVerified?.active == true) "on" else "off"}")
                    Text("ID Verified: ${if (b.idVerified?.active == true) "on" else "off"}")
                    Text("Business ✓: ${if (b.businessVerified?.active == true) "on" else "off"}")
                    // The tier falls back from the seal to the subscription, then to a dash. For
                    // example, an active seal with no tier and subscription tier gold shows "on
                    // (gold)".
                    Text(
                        "Paid seal: ${
                            if (b.paidSeal?.active == true) "on (${b.paidSeal.tier ?: status?.subscription?.tier ?: "—"})" else "off"
                        }",
                    )
                    Spacer(Modifier.height(8.dp))
                }
                // The membership card shows only when hasMembership is true; a null value hides
                // it.
                if (status?.hasMembership == true) {
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text("Membership", fontWeight = FontWeight.SemiBold)
                            status?.subscription?.tier?.let { Text("Tier: $it") }
                            TextButton(onClick = { cancelMembership() }) { Text("Cancel membership") }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    FilterChip(
                        selected = provider == "stripe",
                        onClick = { provider = "stripe" },
                        label = { Text("Stripe") },
                    )
                    FilterChip(
                        selected = provider == "sandbox",
                        onClick = { provider = "sandbox" },
                        label = { Text("Sandbox") },
                    )
                }
                Spacer(Modifier.height(8.dp))
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each card calls subscribe with whichever provider is selected at tap time. A
                    // plan without a slug shows an empty title.
                    items(plans) { plan ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                Text(plan.slug.orEmpty(), fontWeight = FontWeight.SemiBold)
                                Button(onClick = { subscribe(plan) }) { Text("Subscribe") }
                            }
                        }
                    }
                }
            }
        }
    }
}
