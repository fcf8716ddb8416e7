/*
 * Shows a seller's shop analytics: it fetches a ShopInsightsDto through CommerceRepository and
 * renders it as window stats, lifetime totals, per-day order bars and top listings. Four
 * remembered states (insights, loading, error, days) are shared between the composable and reload.
 * reload is the only writer of insights and runs each request in the screen's coroutine scope. A
 * LaunchedEffect keyed on the selected window triggers the first load and a new load after every
 * chip change, while the refresh, retry and load buttons call reload directly. Server-provided
 * hint strings replace most built-in texts, and a failed load keeps the last insights on screen
 * beside the error.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ShopInsightsDto
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Needs the Material 3 opt-in for TopAppBar. State is held with remember only, so leaving and
 * re-entering the screen starts again from an empty payload, the week window and a fresh load.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShopInsightsScreen(
    repository: CommerceRepository,
    onBack: () -> Unit,
) {
    val commerce = repository
    // Scope tied to this composition. reload launches every request here, so a request is
    // cancelled when the screen leaves composition but not when the window changes or the effect
    // below restarts.
    val scope = rememberCoroutineScope()
    // Last successfully loaded payload. It is null until the first success and is never reset to
    // null by reload, so a failed refresh leaves the previous numbers in place.
    val insights = remember { mutableStateOf<ShopInsightsDto?>(null) }
    // Starts true so the first frame shows the progress bar and the loading text before the effect
    // has launched a request, with the refresh buttons and chips disabled.
    val loading = remember { mutableStateOf(true) }
    // Message from ApiError.message for the latest failure. It is cleared at the start of each
    // reload, on success, and by Dismiss.
    val error = remember { mutableStateOf<String?>(null) }
    // Selected order window in days, passed to the repository as the period. The default 7 matches
    // the Week chip.
    val days = remember { mutableIntStateOf(7) }

    // Runs on first composition and again whenever a chip changes days. The period is fixed when
    // reload is called, so a 30-day request stays a 30-day request even if the selection changes
    // first. Because reload returns right after launching, the effect finishes at once and
    // restarting it does not cancel an earlier request.
    LaunchedEffect(days.intValue) {
        reload(scope, days, loading, error, commerce, insights, days.intValue)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Shop insights") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                    // The icon button and the text button share one action: both reload with the
                    // current window. Each is disabled while loading, so a tap cannot start a
                    // second request, and both carry the same accessibility label through
                    // semantics.
                    IconButton(
                        onClick = {
                            reload(scope, days, loading, error, commerce, insights)
                        },
                        enabled = !loading.value,
                        modifier =
                            Modifier
                                .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                                .semantics { contentDescription = "Refresh shop insights" },
                    ) {
                        // The label comes from the enclosing button's semantics modifier, so the
                        // icon itself is left undescribed.
                        Icon(Icons.Default.Refresh, contentDescription = null)
                    }
                    TextButton(
                        onClick = {
                            reload(scope, days, loading, error, commerce, insights)
                        },
                        enabled = !loading.value,
                        modifier =
                            Modifier
                                .sizeIn(minWidth = 48.dp)
                                .semantics { contentDescription = "Refresh shop insights" },
                    ) {
                        Text("Refresh")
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
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Read once per composition. Every section below uses this snapshot, which is null
            // before the first successful load.
            val dto = insights.value
            // Once data is loaded, the payload's note replaces the built-in caption.
            Text(
                dto?.note ?: "Tidepost shop insights — not Meta Business Cloud / WhatsApp Business API.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Shown while nothing is loaded or when the payload reports metaCloudConnected as
            // false. A payload with that field null hides the whole block.
            if (dto?.metaCloudConnected == false || dto == null) {
                Text(
                    dto?.metaHonesty ?: "Shop insights are Tidepost Bazaar analytics — not Meta Business Cloud / WhatsApp Business insights.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    "Meta Cloud: not connected",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Text("Order activity window", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Fixed windows of 7, 14 and 30 days. Tapping a chip only writes days; the
                // LaunchedEffect keyed on that value performs the load. The chips are disabled
                // while loading is true.
                listOf(7 to "Week", 14 to "2 weeks", 30 to "Month").forEach { (d, label) ->
                    FilterChip(
                        selected = days.intValue == d,
                        onClick = { days.intValue = d },
                        label = { Text(label) },
                        enabled = !loading.value,
                    )
                }
            }
            // The server's rangeHint replaces the built-in explanation of which numbers follow the
            // window.
            Text(
                dto?.rangeHint ?: "Day bars use this window. Lifetime views and order totals are listed separately below.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Optional server lines like this one and refreshHint appear only when the payload
            // carries them; they have no built-in fallback.
            dto?.daysWindowHonesty?.let { honesty ->
                Text(
                    honesty,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            dto?.refreshHint?.let { hint ->
                Text(
                    hint,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Progress is drawn above whatever data is present, so old numbers stay visible during
            // a refresh. With no payload yet the text is fixed. Otherwise insightsBusyHint is
            // preferred, then busyHint, then the built-in text.
            if (loading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                Text(
                    if (dto == null) {
                        "Loading insights…"
                    } else {
                        dto?.insightsBusyHint
                            ?: dto?.busyHint
                            ?: "Refreshing catalog insights…"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The error block appears whenever a message is set, whether or not a payload exists,
            // so it can sit above the last loaded numbers.
            error.value?.let { err ->
                Text(err, color = MaterialTheme.colorScheme.error)
                // Hint texts in this block come from the last successful payload. On a failure
                // before any success, only the built-in wording is shown.
                Text(
                    dto?.errorHint
                        ?: "Could not refresh insights. Check connection — last loaded numbers stay on screen.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // loadRetryHint wins over retryHint when both are present.
                Text(
                    dto?.loadRetryHint
                        ?: dto?.retryHint
                        ?: "Insights load failed — tap Retry after your connection returns. Last loaded numbers stay on screen.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Case-insensitive keyword match on the error text: any message containing
                // "seller" or "Become" adds the registration tip. Whether it shows therefore
                // depends on the wording of the failure message.
                if (err.contains("seller", ignoreCase = true) || err.contains("Become", ignoreCase = true)) {
                    Text(
                        "Register or open My Shop first, then return here.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Retry reloads with the current window and is disabled while a request runs.
                // reload clears the error as it starts, which hides this whole block until the
                // outcome is known.
                OutlinedButton(
                    onClick = { reload(scope, days, loading, error, commerce, insights) },
                    enabled = !loading.value,
                ) {
                    Text("Retry")
                }
                // Dismiss only clears the message. Insights and the selected window are untouched
                // and no request is made.
                TextButton(
                    onClick = { error.value = null },
                    enabled = !loading.value,
                ) {
                    Text("Dismiss")
                }
                Text(
                    dto?.dismissHint
                        ?: "Dismiss clears this insights error tip — last loaded numbers stay on screen until a refresh succeeds.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            val summary = dto?.summary
            // The detailed sections need both a payload and its summary. A payload without a
            // summary falls through to the empty-state branch at the end, as does having no
            // payload at all.
            if (dto != null && summary != null) {
                // Used for every money line whose item has no currency of its own; it is "AED"
                // when the summary omits it.
                val currency = summary.currency ?: "AED"
                Text(
                    dto.business?.displayName ?: "Your shop",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                dto.business?.city?.takeIf { it.isNotBlank() }?.let { city ->
                    Text(city, style = MaterialTheme.typography.bodySmall)
                }
                // Label preference is periodLabel, then a built label from periodDays, then the
                // selected window. For example, with both fields null and the 14-day chip selected
                // this yields "Last 14 days".
                val rangeLabel = dto.periodLabel ?: "Last ${dto.periodDays ?: days.intValue} days"
                // Blank ranges count as absent, so the " · " separator is never followed by
                // nothing.
                val rangeExact = dto.periodRange?.takeIf { it.isNotBlank() }
                Text(
                    buildString {
                        append(rangeLabel)
                        if (rangeExact != null) append(" · $rangeExact")
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Only an explicit true shows the empty-catalog block; null and false both skip
                // it.
                if (dto.empty == true) {
                    Text(
                        dto.emptyHint ?: "No views or orders yet. Publish listings to collect insights.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.tertiary,
                    )
                    dto.catalogEmptyHonesty?.let { honesty ->
                        Text(
                            honesty,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    dto.emptyRetryHint?.let { hint ->
                        Text(
                            hint,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                Spacer(Modifier.height(4.dp))
                Text("This window", style = MaterialTheme.typography.titleSmall)
                // Missing counts show as 0, so a field the server leaves out looks the same on
                // screen as a real zero.
                StatRow("New orders", (summary.ordersInPeriod ?: 0).toString())
                StatRow("Completed in window", (summary.completedInPeriod ?: 0).toString())
                // Locale.US keeps a dot as the decimal separator whatever the device locale. For
                // example, 1234.5 with currency AED renders as "1234.50 AED".
                StatRow(
                    "Completed revenue (window)",
                    String.format(Locale.US, "%.2f %s", summary.revenueInPeriod ?: 0.0, currency),
                )
                dto.revenueHonesty?.let { honesty ->
                    Text(
                        honesty,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // periodEmpty concerns only the window, so this text can show while the lifetime
                // totals below still hold data.
                if (dto.periodEmpty == true) {
                    Text(
                        dto.periodEmptyHint ?: "No new orders in this window yet.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    dto.periodEmptyHonesty?.let { honesty ->
                        Text(
                            honesty,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                Spacer(Modifier.height(4.dp))
                Text("Lifetime totals", style = MaterialTheme.typography.titleSmall)
                // The views and the order totals below come from the same summary but are labelled
                // lifetime; nothing here filters them by days.
                StatRow("Catalog views (not unique)", (summary.views ?: 0).toString())
                dto.viewsHonesty?.let { honesty ->
                    Text(
                        honesty,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The total comes first, then active and inactive counts when the server sends
                // either. With catalogCount 5, active 3 and inactive 2 it reads "5 · 3 active · 2
                // inactive". With inactive 0 or null it stops after "3 active". With both null
                // only "5" appears.
                StatRow(
                    "Listings",
                    buildString {
                        append(summary.catalogCount ?: 0)
                        val active = summary.activeCatalogCount
                        val inactive = summary.inactiveCatalogCount
                        if (active != null || inactive != null) {
                            append(" · ").append(active ?: 0).append(" active")
                            if ((inactive ?: 0) > 0) {
                                append(" · ").append(inactive).append(" inactive")
                            }
                        }
                    },
                )
                dto.inactiveHonesty?.let { honesty ->
                    Text(
                        honesty,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                StatRow("Orders (all time)", (summary.ordersTotal ?: 0).toString())
                StatRow("Completed", (summary.ordersCompleted ?: 0).toString())
                StatRow("Pending / escrow", (summary.ordersPending ?: 0).toString())
                StatRow("Cancelled / refunded", (summary.ordersCancelled ?: 0).toString())
                // Money lines share the same Locale.US two-decimal format and the summary
                // currency.
                StatRow("Revenue completed", String.format(Locale.US, "%.2f %s", summary.revenueCompleted ?: 0.0, currency))
                StatRow("In escrow", String.format(Locale.US, "%.2f %s", summary.revenueInEscrow ?: 0.0, currency))
                dto.escrowHonesty?.let { honesty ->
                    Text(
                        honesty,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The rate is treated as a fraction and shown as a percentage with one decimal, so
                // 0.125 becomes "12.5% (best-effort)". The row and its explanation are left out
                // when the rate is null.
                summary.conversionRate?.let { rate ->
                    StatRow(
                        "Views → catalog orders",
                        String.format(Locale.US, "%.1f%% (best-effort)", rate * 100.0),
                    )
                    dto.conversionHonesty?.let { honesty ->
                        Text(
                            honesty,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))
                Text("New orders by day", style = MaterialTheme.typography.titleSmall)
                // Caption fallback is the exact range, then the period label, then the selected
                // number of days, for example "7 days".
                Text(
                    "Window: ${dto.periodRange ?: dto.periodLabel ?: "${days.intValue} days"}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A missing day list is treated as empty.
                val dayRows = dto.recentDays.orEmpty()
                // Prefers the server's ordersInPeriod and sums the day rows only when it is
                // absent, counting missing per-day values as 0. Rows with 2, null and 3 orders
                // give 5.
                val ordersInPeriod = summary.ordersInPeriod ?: dayRows.sumOf { it.orders ?: 0 }
                // The no-rows text and the zero-orders text exclude each other. The zero-orders
                // text does not stop a bar from being drawn for each row below it.
                if (dayRows.isEmpty()) {
                    Text(
                        "No day rows for this range.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else if (ordersInPeriod == 0) {
                    Text(
                        dto.periodEmptyHint
                            ?: "No new orders in this window yet. Lifetime totals above may still show past activity.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                dayRows.forEach { d ->
                    val dayLabel = d.date?.takeLast(5) ?: "—"
                    // The bar fraction is clamped to 0..1, so 1.4 draws a full bar and a negative
                    // value an empty one.
                    val bar = (d.bar ?: 0.0).toFloat().coerceIn(0f, 1f)
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text(
                                dayLabel,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                buildString {
                                    append("${d.orders ?: 0} orders")
                                    val rev = d.revenue
                                    // Revenue is added only when positive and is rounded to whole
                                    // units, so 149.6 shows as "150 AED". Zero or missing revenue
                                    // leaves just the order count.
                                    if (rev != null && rev > 0) {
                                        append(
                                            " · ${String.format(Locale.US, "%.0f %s", rev, currency)}",
                                        )
                                    }
                                },
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // Bar length is the server-sent fraction, not derived from the order
                        // counts shown on this screen.
                        LinearProgressIndicator(
                            progress = { if (d.bar == null) 0f else bar },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp),
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))
                Text("Top listings (lifetime)", style = MaterialTheme.typography.titleSmall)
                Text(
                    dto.topCatalogsHint ?: "Bars are relative to the top item.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                val topList = dto.topCatalogs.orEmpty()
                // The topCatalogsEmpty flag can force the empty text even when items were sent.
                // When topCatalogsHint is present, it serves both as the caption above and as this
                // message.
                if (topList.isEmpty() || dto.topCatalogsEmpty == true) {
                    Text(
                        dto.topCatalogsHint ?: "No catalog items yet. Add a listing in My Shop.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    // Bars are scaled to the most-viewed item. coerceAtLeast(1) keeps the division
                    // defined when every item has 0 or missing views. With views 40 and 10 the
                    // bars are 1.0 and 0.25; with all zeros every bar is empty.
                    val maxViews = topList.maxOf { it.viewsCount ?: 0 }.coerceAtLeast(1)
                    topList.forEach { item ->
                        val views = item.viewsCount ?: 0
                        val barFrac = (views.toFloat() / maxViews).coerceIn(0f, 1f)
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 6.dp),
                        ) {
                            // Only an explicit isActive false adds the inactive marker; null is
                            // treated like active.
                            Text(
                                (item.title ?: "Item") +
                                    if (item.isActive == false) " · inactive" else "",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium,
                            )
                            // An item's own currency wins over the summary currency, so a listing
                            // priced in another unit keeps it.
                            Text(
                                "Views ${item.viewsCount ?: 0} · Orders ${item.ordersCount ?: 0} · " +
                                    String.format(
                                        Locale.US,
                                        "%.2f %s earned",
                                        item.revenueCompleted ?: 0.0,
                                        item.currency ?: currency,
                                    ),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // Per-item activity hints use the tertiary color, setting them apart
                            // from the grey captions.
                            item.activityHint?.let { hint ->
                                Text(
                                    hint,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.tertiary,
                                )
                            }
                            LinearProgressIndicator(
                                progress = { barFrac },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 4.dp),
                            )
                        }
                    }
                }
            } else if (!loading.value && error.value == null) {
                // Reached when there is no usable summary and nothing is in flight or failed, for
                // example after a successful load whose payload has no summary. A pending request
                // or a visible error suppresses this message.
                Text(
                    "No insights payload. Pull Refresh or check your seller profile.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Unlike the other reload buttons this one has no enabled flag, but it is only
                // composed while loading is false.
                Button(
                    onClick = { reload(scope, days, loading, error, commerce, insights) },
                ) {
                    Text("Load insights")
                }
            }
        }
    }
}

/**
 * Label/value row used for every metric. The label takes the remaining width with weight 1, so
 * long labels wrap while the value stays against the end edge, at least 12dp away.
 */
@Composable
private fun StatRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f).padding(end = 12.dp))
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Starts one insights request in the given scope and returns at once. days is read only for the
 * period default, so callers that omit period load the window selected at call time.
 */
internal fun reload(
    scope: CoroutineScope,
    days: MutableIntState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    commerce: CommerceRepository,
    insights: MutableState<ShopInsightsDto?>,
    period: Int = days.intValue,
) {
    // Order matters: loading goes true and the error is cleared before the call, and loading goes
    // false only after the outcome is written, so the screen never looks idle without new data or
    // an error.
    scope.launch {
        loading.value = true
        error.value = null
        // runCatching turns any exception from shopInsights into a failure, so none escapes the
        // coroutine. Success replaces insights; failure only sets the message and leaves the
        // previous insights as they were.
        runCatching { commerce.shopInsights(period) }
            .onSuccess {
                insights.value = it
                error.value = null
            }
            .onFailure { error.value = ApiError.message(it) }
        // Reached on both paths, because runCatching has already handled any failure.
        loading.value = false
    }
}
