/*
 * Renders a subscription plans screen in Compose, with a Personal/Business tab filter, plan cards,
 * usage meters and a soft-wipe privacy action. On entry, the catalog is loaded from disk and then
 * from the server, falling back to a built-in sandbox catalog if the network call fails. Each load
 * feeds the current plan into PlanEntitlementStore and sets FLAG_SECURE on the window to match.
 * Screen state lives in remembered MutableState holders, and the helper functions below update it
 * through setter lambdas or the holders themselves. A paid checkout leaves a pending subscription
 * id, which the confirm button then sends to the server before reloading.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import com.qualeno.messenger.data.api.PlanConfirmBody
import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.PlanEntitlementStore
import com.qualeno.messenger.data.PlansCatalogCache
import com.qualeno.messenger.data.PlansSandboxCatalog
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PlanCurrentDto
import com.qualeno.messenger.data.api.PlanDto
import com.qualeno.messenger.data.api.PlansCatalogResponse
import com.qualeno.messenger.ui.common.SecondaryCtaPair
import com.qualeno.messenger.ui.theme.GlColors

import kotlinx.coroutines.launch

/**
 * Plans screen — Personal / Business tiers, checkout and Shield privacy tools.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GeminiPlansScreen(
    api: MessengerApi,
    onBack: () -> Unit,
) {
    // The context may not be an Activity, for example inside a wrapper context. In that case
    // activity is null and every applySecureWindow call returns without touching any window.
    val context = LocalContext.current
    val activity = context as? Activity
    // runCatching yields null when the application is not a MessengerApp or the container lookup
    // throws, so the screen still works without entitlements. remember keeps the result for the
    // life of this composition.
    val entitlementStore: PlanEntitlementStore? = remember {
        runCatching { (context.applicationContext as MessengerApp).container.planEntitlements }.getOrNull()
    }
    val chat: ChatRepository? = remember {
        runCatching { (context.applicationContext as MessengerApp).container.chatRepository }.getOrNull()
    }
    val scope = rememberCoroutineScope()

    // The cache is created once per composition, so the reload coroutines and PlanClickAction all
    // share one instance.
    val cache = remember { PlansCatalogCache(context) }
    // Holds the plan-list filter, compared case-insensitively against each plan's section.
    // Changing it only refilters and never reloads.
    var section by remember { mutableStateOf("personal") }
    // Several values are held as MutableState objects with a delegate beside them. The screen
    // reads and writes them through the delegate, while PlanClickAction and reloadPlans receive
    // the holder itself and write through .value.
    val catalogState = remember { mutableStateOf<PlansCatalogResponse?>(null) }
    var catalog by catalogState
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val subscribingSlugState = remember { mutableStateOf<String?>(null) }
    val subscribingSlug by subscribingSlugState
    var wipeBusy by remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val infoState = remember { mutableStateOf<String?>(null) }
    var info by infoState
    val pendingStripeSubIdState = remember { mutableStateOf<Long?>(null) }
    var pendingStripeSubId by pendingStripeSubIdState
    val pendingCheckoutSessionIdState = remember { mutableStateOf<String?>(null) }
    var pendingCheckoutSessionId by pendingCheckoutSessionIdState
    var confirmBusy by remember { mutableStateOf(false) }

    // Sets loading and clears the error synchronously before launching, so the spinner shows on
    // the very next frame.
    fun reload() {
        loading = true
        error = null
        scope.launch {
            val onDisk = cache.load()
            // The disk copy is shown only when nothing is on screen yet, so a later reload never
            // replaces a newer in-memory catalog with an older saved one.
            if (catalog == null && onDisk != null) {
                catalog = onDisk.copy(footer = PlansSandboxCatalog.footerHonesty(onDisk.honesty))
            }
            // Any exception from the network call, including a non-live endpoint, goes to
            // onFailure rather than escaping the coroutine.
            runCatching { api.plansCatalog() }
                .onSuccess { loaded ->
                    catalog = loaded.copy(footer = PlansSandboxCatalog.footerHonesty(loaded.honesty))
                    // The cache stores the response as received, and the footer is recomputed from
                    // honesty whenever it is read back.
                    cache.save(loaded)
                    entitlementStore?.applyCurrent(loaded.current)
                    // The window flag follows the store rather than the response. If the store is
                    // null, the comparison is false and FLAG_SECURE is cleared.
                    applySecureWindow(activity, entitlementStore?.secureFlag == true)
                    info = null
                }
                .onFailure {
                    // Fallback order: the disk copy from this same call, or else the sandbox
                    // catalog. Its current plan still goes to the entitlement store, so the
                    // privacy flags follow the fallback.
                    val fallback = onDisk ?: PlansSandboxCatalog.catalog()
                    catalog = fallback.copy(footer = "Plans · sandbox until live billing.")
                    entitlementStore?.applyCurrent(fallback.current)
                    applySecureWindow(activity, entitlementStore?.secureFlag == true)
                    // A failed load is reported through info rather than error, so the Retry
                    // button stays hidden and "Load server catalog" appears instead.
                    error = null
                    info = if (onDisk != null) {
                        "Showing last saved catalog."
                    } else {
                        "Sandbox list — server catalog not live yet."
                    }
                }
            // Runs after either branch, since runCatching has already absorbed the failure.
            loading = false
        }
    }

    // The Unit key runs the first load once, when the screen enters composition, and not on
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    // A local snapshot so the rest of this pass reads one consistent catalog and can smart-cast
    // it.
    val cat = catalog
    val current = cat?.current
    // A plan with no section counts as personal. The comparison ignores case, so a plan whose
    // section is "Business" shows on the business tab.
    val plans = cat?.plans.orEmpty().filter {
        (it.section ?: "personal").equals(section, true)
    }
    // Either source enables the Shield block, so a store that still holds softWipe shows the
    // button even when the loaded catalog lacks it.
    val hasSoftWipe = (current?.entitlements?.privacy?.softWipe == true) ||
        (entitlementStore?.softWipe == true)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Plans") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Text(
                text = if (cat?.stripeLive == true) {
                    "Personal & Business · AED / month · Stripe Checkout when Prices configured"
                } else {
                    "Personal & Business · AED / month · Sandbox until Stripe Prices + MESSENGER_PLANS_STRIPE"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(8.dp))
            // The pending-id state is also passed to PlanClickAction below. This confirm block
            // shows only while an id is present.
            if (pendingStripeSubId != null) {
                Text(
                    "Finish payment in the browser, then confirm here.",
                    color = Color(0xFF1565C0),
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(6.dp))
                if (confirmBusy) {
                    CircularProgressIndicator()
                } else {
                    // The current delegate values are read at click time and passed in by value,
                    // while the setter lambdas write back into this screen's state.
                    Button(
                        onClick = {
                            confirmStripeCheckout(
                                scope = scope,
                                pendingStripeSubId = pendingStripeSubId,
                                pendingCheckoutSessionId = pendingCheckoutSessionId,
                                confirmBusy = confirmBusy,
                                error = error,
                                info = info,
                                setConfirmBusy = { confirmBusy = it },
                                setError = { error = it },
                                setInfo = { info = it },
                                setPending = {
                                    pendingStripeSubId = null
                                    pendingCheckoutSessionId = null
                                },
                                api = api,
                                entitlementStore = entitlementStore,
                                activity = activity,
                                reload = { reload() },
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("I paid — refresh entitlements") }
                }
                Spacer(Modifier.height(12.dp))
            }
            if (current != null) {
                // The label falls back from display name to slug to "Free". For example, a null
                // name with planSlug "pro" gives "Current: pro".
                val tier = current.name ?: current.planSlug ?: "Free"
                // A dpFrame of "none" or null adds nothing. Any other value, for example "A",
                // yields "Current: <tier> · DP A".
                val dp = current.entitlements?.dpFrame?.takeIf { it != "none" }?.let { " · DP $it" }.orEmpty()
                Text(
                    "Current: $tier$dp",
                    fontWeight = FontWeight.SemiBold,
                )
                val priv = current.entitlements?.privacy
                // The privacy line shows only when secureFlag, cameraBlur or softWipe is on. The
                // other three flags are appended only alongside one of those.
                if (priv?.secureFlag == true || priv?.cameraBlur == true || priv?.softWipe == true) {
                    val privacyLine = buildString {
                        if (priv?.secureFlag == true) append("FLAG_SECURE · ")
                        if (priv?.noMediaDownload == true) append("no download · ")
                        if (priv?.cameraBlur == true) append("camera view-once · ")
                        if (priv?.softWipe == true) append("soft wipe · ")
                        if (priv?.oneClickDm == true) append("one-click DM · ")
                        if (priv?.autoDelete == true) append("auto-delete")
                    }.trimEnd(' ', '·')
                    Text(
                        privacyLine,
                        color = Color(0xFF1565C0),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Spacer(Modifier.height(4.dp))
            }
            val meters = current?.meters
            // Meters always show on the business tab. On the personal tab, they show only when
            // broadcast or ads is enabled.
            if (meters != null && (section == "business" || meters.broadcast?.enabled == true || meters.ads?.enabled == true)) {
                Spacer(Modifier.height(8.dp))
                Text("This month meters", fontWeight = FontWeight.SemiBold)
                Text(
                    "Period ${meters.period ?: "—"} · ${meters.planSlug ?: current?.planSlug ?: "free"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                // When a biz plan is required, this notice replaces all counters.
                if (meters.bizPlanRequired == true) {
                    Text(
                        "Biz plan required for ad / broadcast allotments (Free still has legacy 500 broadcast).",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    // Ads and broadcast counters show whenever present, whatever their enabled
                    // flag, and null counts print as 0. For example, used 3, limit null and
                    // remaining null gives "Ads: 3 / 0 · 0 left".
                    meters.ads?.let { b ->
                        Text(
                            "Ads: ${b.used ?: 0} / ${b.limit ?: 0} · ${b.remaining ?: 0} left",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    meters.broadcast?.let { b ->
                        Text(
                            "Broadcast: ${b.used ?: 0} / ${b.limit ?: 0} · ${b.remaining ?: 0} left",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Campaigns, unlike ads and broadcast, are shown only when explicitly enabled.
                    meters.campaigns?.takeIf { it.enabled == true }?.let { b ->
                        Text(
                            "Campaigns: ${b.used ?: 0} / ${b.limit ?: 0} · ${b.remaining ?: 0} left",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
            if (hasSoftWipe) {
                Spacer(Modifier.height(8.dp))
                Text("Shield privacy tools", fontWeight = FontWeight.SemiBold)
                Text(
                    "Soft wipe clears chats for you only. Admin forensic retain · peers keep their copy. OEM screenshot block Partial.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(6.dp))
                // While a wipe runs, the spinner replaces the button, and runSoftWipe's own busy
                // check covers repeat clicks.
                if (wipeBusy) {
                    CircularProgressIndicator()
                } else {
                    Button(
                        onClick = {
                            runSoftWipe(
                                scope = scope,
                                wipeBusy = wipeBusy,
                                error = error,
                                info = info,
                                setWipeBusy = { wipeBusy = it },
                                setError = { error = it },
                                setInfo = { info = it },
                                api = api,
                                chat = chat,
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Soft wipe my chats") }
                }
                Spacer(Modifier.height(12.dp))
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Switching tabs changes only section. The plans list above is refiltered on the
                // next recomposition, without a network call.
                FilterChip(
                    selected = section == "personal",
                    onClick = { section = "personal" },
                    label = { Text("Personal") },
                )
                FilterChip(
                    selected = section == "business",
                    onClick = { section = "business" },
                    label = { Text("Business") },
                )
            }
            Spacer(Modifier.height(12.dp))
            if (loading) {
                // Both the disk-first and network phases of reload are covered, because loading
                // drops only at the end of the coroutine.
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            }
            // Set by reload's callers here only through confirm or wipe failures, since the
            // screen's own reload clears it on both paths.
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = { reload() }) { Text("Retry") }
            }
            // Shown after a fallback load, which leaves info set and error null, to let the user
            // retry the server catalog.
            if (error == null && cat != null && !loading && info != null) {
                TextButton(onClick = { reload() }) { Text("Load server catalog") }
            }
            info?.let {
                Text(
                    it,
                    color = GlColors.Success,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
            }
            // PlanClickAction is built on each recomposition and passed as the card's click
            // handler. It receives the shared state holders so it can update busy, pending and
            // catalog state directly.
            for (plan in plans) {
                PlanCard(
                    plan = plan,
                    current = current,
                    busy = subscribingSlug == plan.slug,
                    // Free cancels the paid subscription; a paid plan goes through checkout.
                    onSelect = PlanClickAction(
                        plan, scope, subscribingSlugState, api, entitlementStore, infoState, activity, catalogState,
                        loadingState, errorState, cache, context, pendingStripeSubIdState, pendingCheckoutSessionIdState,
                    ),
                )
                Spacer(Modifier.height(10.dp))
            }
            // The footer is derived from honesty at render time, not taken from the catalog's
            // footer field.
            Text(
                PlansSandboxCatalog.footerHonesty(cat?.honesty),
                modifier = Modifier.padding(vertical = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // The secondary action reruns the same reload as the initial load, including the
            // disk-first step.
            SecondaryCtaPair(
                secondaryLabel = "Usage / refresh",
                onSecondary = { reload() },
                primaryLabel = "Back",
                onPrimary = onBack,
            )
            Spacer(Modifier.height(12.dp))
        }
    }
}

@Composable
private fun PlanCard(
    plan: PlanDto,
    current: PlanCurrentDto?,
    busy: Boolean,
    onSelect: () -> Unit,
) {
    // With no current plan, the plan whose slug is "free" is treated as current and highlighted.
    val isCurrent = (current?.planSlug ?: "free") == plan.slug
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = if (isCurrent) 2.dp else 1.dp,
                color = if (isCurrent) GlColors.Progress else MaterialTheme.colorScheme.outlineVariant,
                shape = RoundedCornerShape(12.dp),
            )
            .padding(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(plan.name ?: plan.slug.orEmpty(), fontWeight = FontWeight.SemiBold)
                Text(plan.tagline.orEmpty(), style = MaterialTheme.typography.bodySmall)
            }
            // A null or non-positive price reads as Free. Otherwise the price is truncated, so
            // 49.9 shows as "49 AED / mo", and the !! is reached only with a non-null positive
            // price.
            Text(
                if ((plan.priceAed ?: 0.0) <= 0.0) "Free" else "${plan.priceAed!!.toInt()} AED / mo",
                color = GlColors.HubAccent,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(8.dp))
        // At most the first six features are listed. A null list shows none.
        plan.features.orEmpty().take(6).forEach { feat ->
            Text(
                "· $feat",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(10.dp))
        if (isCurrent) {
            // The current plan gets a disabled-looking outlined button with an empty handler.
            OutlinedButton(onClick = { }, modifier = Modifier.fillMaxWidth()) {
                Text("Current plan")
            }
        } else if (busy) {
            CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        } else {
            Button(onClick = onSelect, modifier = Modifier.fillMaxWidth()) {
                // The label uses the same price test as the header. Paid plans then differ only by
                // stripeReady, which chooses between the Stripe and sandbox wording.
                Text(
                    if ((plan.priceAed ?: 0.0) <= 0.0) {
                        "Switch to Free"
                    } else if (plan.stripeReady == true) {
                        "Subscribe (Stripe)"
                    } else {
                        "Subscribe (sandbox)"
                    },
                )
            }
        }
    }
}

/**
 * Internal so code outside this screen can reuse it. FLAG_SECURE keeps window content out of
 * screenshots and non-secure displays, and it is cleared again when secure is false.
 */
internal fun applySecureWindow(activity: Activity?, secure: Boolean) {
    val window = activity?.window ?: return
    if (secure) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}

// Confirms the pending Stripe subscription (as SubscribeAction does), then applies the plan and
// reloads the catalog.
private fun confirmStripeCheckout(
    scope: CoroutineScope,
    pendingStripeSubId: Long?,
    pendingCheckoutSessionId: String?,
    confirmBusy: Boolean,
    error: String?,
    info: String?,
    setConfirmBusy: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setInfo: (String?) -> Unit,
    setPending: () -> Unit,
    api: MessengerApi,
    entitlementStore: PlanEntitlementStore?,
    activity: Activity?,
    reload: () -> Unit,
) {
    // Without a pending subscription there is nothing to confirm, so the click does nothing.
    val id = pendingStripeSubId ?: return
    // The busy value is the one read at click time, which stops a second tap from starting a
    // second request while it holds true.
    if (confirmBusy) return
    setConfirmBusy(true)
    setError(null)
    scope.launch {
        runCatching {
            // The session id may be null, and only the subscription id is required to build the
            // request.
            api.plansConfirm(PlanConfirmBody(subscriptionId = id, checkoutSessionId = pendingCheckoutSessionId))
        }.onSuccess { ack ->
            setInfo(ack.message ?: "Activated")
            // Entitlements come from the confirm response, so the window flag changes before the
            // catalog reload finishes.
            entitlementStore?.applyCurrent(ack.current)
            applySecureWindow(activity, entitlementStore?.secureFlag == true)
            // The pending ids are cleared only on success. A failed confirm keeps them, so the
            // button stays for another try.
            setPending()
            setConfirmBusy(false)
            // The screen's reload on success sets info back to null, so the ack message lasts only
            // until that reload completes.
            reload()
        }.onFailure {
            // The same message builder is used for subscribe failures.
            setError(PlansSandboxCatalog.subscribeFailMessage(it))
            setConfirmBusy(false)
        }
    }
}

// Soft-wipes the user's chats on the server (as WipeAction does) and clears the local cache when
// the server asks for it.
private fun runSoftWipe(
    scope: CoroutineScope,
    wipeBusy: Boolean,
    error: String?,
    info: String?,
    setWipeBusy: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setInfo: (String?) -> Unit,
    api: MessengerApi,
    chat: ChatRepository?,
) {
    // Uses the busy value captured at click time to drop repeated taps while a wipe is running.
    if (wipeBusy) return
    setWipeBusy(true)
    setError(null)
    scope.launch {
        runCatching { api.plansSoftWipe() }
            .onSuccess { ack ->
                if (ack.clientShouldWipeLocal == true) {
                    runCatching { chat?.clearDiskCache() }
                }
                // Server text wins. Otherwise, for example, 3 cleared chats gives "Soft wipe done
                // (3 chats)", and a null count gives 0.
                setInfo(ack.message ?: "Soft wipe done (${ack.chatsClearedForMe ?: 0} chats)")
                setWipeBusy(false)
            }
            .onFailure {
                // On failure, the busy flag is reset so the wipe button reappears.
                setError(PlansSandboxCatalog.subscribeFailMessage(it))
                setWipeBusy(false)
            }
    }
}

// The screen's reload over state holders, for the action classes beside it.
internal fun reloadPlans(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    catalogCache: PlansCatalogCache,
    catalogState: MutableState<PlansCatalogResponse?>,
    api: MessengerApi,
    ents: PlanEntitlementStore?,
    activity: Activity?,
    infoState: MutableState<String?>,
) {
    // Unlike the screen's reload, this path neither reads the disk cache nor uses a sandbox
    // fallback, and it never touches infoState.
    loadingState.value = true
    errorState.value = null
    scope.launch {
        runCatching { api.plansCatalog() }
            .onSuccess { loaded ->
                catalogState.value = loaded.copy(footer = PlansSandboxCatalog.footerHonesty(loaded.honesty))
                catalogCache.save(loaded)
                ents?.applyCurrent(loaded.current)
                applySecureWindow(activity, ents?.secureFlag == true)
            }
            .onFailure { errorState.value = PlansSandboxCatalog.subscribeFailMessage(it) }
        // Runs after either outcome, so the spinner always stops.
        loadingState.value = false
    }
}
