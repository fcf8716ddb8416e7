/*
 * Shows the affiliate links, user referrals and referral code fetched from CommerceRepository, and
 * lets the user create a catalog affiliate link, share invites and product codes, and open their
 * shop or the market. All screen data lives in remembered state inside AffiliatesScreen. The local
 * reload fills links, referrals and the referral code in one coroutine: first on entry through
 * LaunchedEffect, then again after Refresh or a successful create. Failures and confirmations go
 * into two string states, shown as text lines below the buttons.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.AffiliateDto
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ReferralDto
import com.qualeno.messenger.ui.common.SecondaryCtaPair
import kotlinx.coroutines.launch

/**
 * The optional callbacks decide the shopping button: onOpenMyShop wins when both are given.
 * showStartedMessage only toggles a static banner.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AffiliatesScreen(
    commerce: CommerceRepository,
    onBack: () -> Unit,
    showStartedMessage: Boolean = false,
    onClaimUsername: () -> Unit = {},
    onOpenMyShop: (() -> Unit)? = null,
    onOpenMarket: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every value below is held with remember, so it survives recomposition but resets when the
    // screen leaves composition.
    val links = remember { mutableStateOf<List<AffiliateDto>>(emptyList()) }
    val referrals = remember { mutableStateOf<List<ReferralDto>>(emptyList()) }
    val referralCode = remember { mutableStateOf<String?>(null) }
    val referralShare = remember { mutableStateOf<String?>(null) }
    // Set only from the referral-code response. It switches the referral card between the
    // claim-username prompt and the share button.
    val needsUsername = remember { mutableStateOf(false) }
    // Raw text of the UUID field. The create button trims it only when sending.
    val catalogUuid = remember { mutableStateOf("") }
    // Starts true, so neither empty-state text appears before the first load finishes.
    val loading = remember { mutableStateOf(true) }
    val creating = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }

    // Opens the system chooser for a plain-text ACTION_SEND. Any exception while starting it is
    // caught, and only a generic message goes into error.
    fun shareText(text: String) {
        runCatching {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
            }
            context.startActivity(Intent.createChooser(send, "Share affiliate link"))
        }.onFailure { error.value = "Could not open share sheet" }
    }

    // Loads affiliate links, referrals and the referral code; each request fails on its own.
    fun reload() {
        // The three requests run one after another in the same coroutine, so loading turns false
        // only after all three have finished.
        scope.launch {
            loading.value = true
            // Only the previous error is cleared. An info message from an earlier action stays
            // visible.
            error.value = null
            runCatching { commerce.myAffiliates() }
                .onSuccess { links.value = it.affiliates }
                .onFailure { error.value = ApiError.message(it) }
            // A failed referrals or referral-code request is ignored. The previous values stay on
            // screen, and error is not set.
            runCatching { commerce.myReferrals() }
                .onSuccess { referrals.value = it.referrals }
            runCatching { commerce.referralCode() }
                .onSuccess {
                    referralCode.value = it.referralCode
                    referralShare.value = it.shareText
                    // A null needsUsername counts as false.
                    needsUsername.value = it.needsUsername == true
                }
            loading.value = false
        }
    }

    // Keyed on Unit, so it loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    // Copies referralShare rather than the bare code. When the server sent no usable share text,
    // an error asks the user to claim a username instead.
    val copyInvite = {
        val text = referralShare.value
        if (!text.isNullOrBlank()) {
            StorefrontKit.copyToClipboard(context, text)
            info.value = "Invite copied"
        } else {
            error.value = "Claim @username before sharing your invite"
        }
    }

    // Remembered per pair of callbacks, so the lambda is rebuilt only when one of them changes.
    // The label passed at the call site follows the same preference for My Shop.
    val shoppingHubClick: () -> Unit = remember(onOpenMyShop, onOpenMarket) {
        {
            if (onOpenMyShop != null) onOpenMyShop() else onOpenMarket?.invoke()
            info.value = "Opened"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Affiliates") },
                navigationIcon = { marketNavIcon(onBack) },
                actions = {
                    IconButton(onClick = ::reload, enabled = !loading.value && !creating.value) {
                        if (loading.value) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.Outlined.Refresh, "Refresh")
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Share product affiliate codes. Commission is QualeNo Market only — not Meta Ads.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                "Friend invites use your @username?ref=CODE (user→user referrals below). Catalog affiliate links are separate commission share codes.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            if (showStartedMessage) {
                Text(
                    "Affiliate link started — share your referral invite or product link below.",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The card appears only for a non-null, non-blank code.
            referralCode.value?.let { code ->
                if (code.isNotBlank()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
                            .padding(12.dp),
                    ) {
                        Text("Your referral code", fontWeight = FontWeight.SemiBold)
                        Text(referralCode.value.orEmpty(), style = MaterialTheme.typography.titleMedium)
                        if (needsUsername.value) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                "Claim @username first — invite will be /u/{username}?ref=${referralCode.value}",
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            TextButton(onClick = onClaimUsername) { Text("Claim username") }
                        } else {
                            // When username is not needed but the share text is missing or blank,
                            // the card shows only the code, without a share button.
                            referralShare.value?.takeIf { it.isNotBlank() }?.let { share ->
                                Spacer(Modifier.height(8.dp))
                                OutlinedButton(onClick = { shareText(share) }) {
                                    Icon(Icons.Outlined.Share, null)
                                    Spacer(Modifier.size(8.dp))
                                    Text("Share my invite")
                                }
                            }
                        }
                    }
                }
            }
            // When the list is empty, the hint appears only after loading ends. While a reload
            // runs, any previously loaded names stay listed.
            if (referrals.value.isNotEmpty()) {
                Text("People you referred", fontWeight = FontWeight.SemiBold)
                referrals.value.forEach { ref ->
                    val name = ref.referred?.usernameDisplay
                        ?: ref.referred?.name
                        ?: ref.referred?.email
                        ?: "Referred user"
                    val line = buildString {
                        append(name)
                        ref.type?.let { append(" · $it") }
                    }
                    Text(line, style = MaterialTheme.typography.bodyMedium)
                }
            } else if (!loading.value) {
                Text(
                    "No user→user referrals yet. Share your @username invite link.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            OutlinedTextField(
                value = catalogUuid.value,
                onValueChange = { catalogUuid.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Catalog item UUID") },
                supportingText = { Text("From Market → item page") },
                singleLine = true,
            )
            // Clears both messages before the request. On success it empties the field and calls
            // reload, which launches its own coroutine, so creating turns false without waiting
            // for that reload.
            Button(
                onClick = {
                    scope.launch {
                        creating.value = true
                        error.value = null
                        info.value = null
                        runCatching { commerce.createAffiliate(catalogUuid.value.trim()) }
                            .onSuccess {
                                info.value = "Affiliate link created — share product affiliate code"
                                catalogUuid.value = ""
                                reload()
                            }
                            .onFailure { error.value = ApiError.message(it) }
                        creating.value = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !creating.value && catalogUuid.value.length >= 8,
            ) {
                if (creating.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.size(8.dp))
                }
                Text("Create affiliate link")
            }
            // Copying is enabled only when not loading. Its result appears through the info or
            // error line below.
            SecondaryCtaPair(
                "Copy my invite",
                copyInvite,
                if (onOpenMyShop != null) "Open My Shop" else "Open Market",
                shoppingHubClick,
                enabled = !loading.value,
            )
            // Error and info are independent, so both lines can show at once.
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            info.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            if (loading.value) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    Text("Loading…", style = MaterialTheme.typography.bodySmall)
                }
            } else if (links.value.isEmpty()) {
                Text(
                    "No affiliate links yet. Create one with a catalog UUID, or share your invite above.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Cards are drawn from the current list even during a reload, so old links stay
            // visible until replaced.
            links.value.forEach { affiliate ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
                        .padding(12.dp),
                ) {
                    Text(
                        affiliate.catalog?.title ?: "Catalog",
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text("Code: ${affiliate.code ?: ""}", style = MaterialTheme.typography.bodyMedium)
                    // A commission of 10 reads "10%", and a null one reads "—". A null order count
                    // reads 0.
                    Text(
                        "Earnings rate: ${affiliate.commissionPercent?.toString()?.plus("%") ?: "—"} · Attributed orders: ${affiliate.ordersCount ?: 0}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        "Paid after QualeNo order complete — not Meta Ads cashout.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // A missing or blank server share text falls back to a line built from the
                    // code, which ends empty when the code is null.
                    val share = affiliate.shareText?.takeIf { it.isNotBlank() }
                        ?: "QualeNo affiliate code: ${affiliate.code.orEmpty()}"
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedButton(onClick = { shareText(share) }) {
                        Icon(Icons.Outlined.Share, null)
                        Spacer(Modifier.size(8.dp))
                        Text("Share")
                    }
                }
            }
        }
    }
}
