/*
 * Shows a partner web portal inside a Compose screen. The screen has a top bar with the title and
 * a back arrow, a WebView filling the body, and a bottom bar with a status line and call-to-action
 * buttons. InAppPortalScreen creates the shared state: load progress, error text, offline flag, a
 * reference to the live WebView and a reload nonce. It passes the same state objects to both the
 * content and the bottom bar. The WebView clients write into that state, and the bar reads it to
 * pick its text, colour and retry button. Back presses step through the WebView's history first
 * and call onBack only when no history is left.
 */
package com.qualeno.messenger.ui.apps

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.qualeno.messenger.apps.PartnerPortalSpec
import com.qualeno.messenger.apps.PartnerPortals
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.GlPrimaryButton

/**
 * Entry point of the screen. Label overrides take effect only when both are non-null. A null CTA
 * callback makes the matching button fall back to opening a URL with an external ACTION_VIEW
 * intent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InAppPortalScreen(
    spec: PartnerPortalSpec,
    onBack: () -> Unit,
    onPrimaryCta: (() -> Unit)? = null,
    onSecondaryCta: (() -> Unit)? = null,
    primaryCtaLabel: String? = null,
    secondaryCtaLabel: String? = null,
) {
    // Keyed on spec.id, so switching to another portal resets this state. Progress 0 means idle
    // and 100 means finished; the progress bar shows only for values in between.
    val progress = remember(spec.id) { mutableIntStateOf(0) }
    val loadError = remember(spec.id) { mutableStateOf<String?>(null) }
    val offline = remember(spec.id) { mutableStateOf(false) }
    // Not keyed, so it is the same holder across portals. The WebView factory fills it, and
    // onRelease clears it only if it still points at the view being released, so a newer view is
    // never dropped.
    val webRef = remember { mutableStateOf<WebView?>(null) }
    // Incrementing this changes the key around the AndroidView. That releases and destroys the
    // current WebView and builds a new one, which loads spec.url from the start.
    val reloadNonce = remember(spec.id) { mutableIntStateOf(0) }

    // Recomputed only when the id or one of the overrides changes.
    val (primaryLabel, secondaryLabel) = remember(spec.id, primaryCtaLabel, secondaryCtaLabel) {
        portalCtaLabels(spec, primaryCtaLabel, secondaryCtaLabel)
    }

    // Remembered per onBack. It reads webRef.value at call time, so it always acts on whichever
    // WebView is current. The top-bar arrow repeats the same logic.
    val tryGoBackInWeb = remember(onBack) {
        {
            val w = webRef.value
            if (w != null && w.canGoBack()) {
                w.goBack()
            } else {
                onBack()
            }
        }
    }

    BackHandler(onBack = tryGoBackInWeb)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { InAppPortalTitle(spec) },
                navigationIcon = { InAppPortalNavigationIcon(onBack, webRef) },
            )
        },
        bottomBar = {
            Surface(
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 2.dp,
                shadowElevation = 4.dp,
            ) {
                InAppPortalBottomBarContent(
                    spec = spec,
                    pLabel = primaryLabel,
                    onPrimaryCta = onPrimaryCta,
                    loadError = loadError,
                    offline = offline,
                    reloadNonce = reloadNonce,
                    sLabel = secondaryLabel,
                    onSecondaryCta = onSecondaryCta,
                    progress = progress,
                    webRef = webRef,
                )
            }
        },
        containerColor = GlColors.Background,
    ) { padding ->
        InAppPortalContent(
            spec = spec,
            padding = padding,
            progress = progress,
            loadError = loadError,
            offline = offline,
            reloadNonce = reloadNonce,
            webRef = webRef,
        )
    }
}

@Composable
private fun InAppPortalTitle(spec: PartnerPortalSpec) {
    Text(
        text = spec.title,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Back arrow with the same behaviour as the system back handler: go back in web history if
 * possible, otherwise leave the screen.
 */
@Composable
private fun InAppPortalNavigationIcon(
    onBack: () -> Unit,
    webRef: MutableState<WebView?>,
) {
    IconButton(
        onClick = {
            val w = webRef.value
            if (w != null && w.canGoBack()) w.goBack() else onBack()
        },
    ) {
        Icon(
            Icons.Filled.ArrowBack,
            contentDescription = "Back",
            tint = GlColors.HubAccent,
        )
    }
}

@Composable
private fun InAppPortalBottomBarContent(
    spec: PartnerPortalSpec,
    pLabel: String,
    onPrimaryCta: (() -> Unit)?,
    loadError: MutableState<String?>,
    offline: MutableState<Boolean>,
    reloadNonce: MutableIntState,
    sLabel: String,
    onSecondaryCta: (() -> Unit)?,
    progress: MutableIntState,
    webRef: MutableState<WebView?>,
) {
    // Used only to start external activities from the CTA buttons.
    val ctx = LocalContext.current
    Column(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 10.dp, vertical = 6.dp),
    ) {
        // The status line is chosen by priority: non-blank error text first, then the offline
        // flag, then spec.apiHint, then a fixed text per portal id. For example, a 300-character
        // error is cut to its first 180 characters before the "Could not load:" prefix.
        Text(
                        text = when {
                            !loadError.value.isNullOrBlank() -> {
                                @Suppress("MagicNumber")
                                val clipped = loadError.value!!.take(180)
                                "Could not load: $clipped"
                            }
                            offline.value -> "Offline — partner apps need the internet."
                            spec.apiHint != null -> "${spec.apiHint}"
                            spec.id == "experts" -> "WebView here handles your experts profile & bookings. QualeNo is not a direct booking intermediary."
                            spec.id == "shop" -> "Partner shops open there. In this app, Shop is the supply door to the Deal Registry."
                            spec.id == "humsafer" -> "For practical travel help, QualeNo itinerary, hotels, routes, activities or booking links, the assistant can build trip detail inside chat."
                            else -> "Life assistance & partner ecosystem — open this door or use the assistant to compare routes first."
                        },
            style = MaterialTheme.typography.labelSmall,
                        color = if (offline.value
                        ||
                            !loadError.value.isNullOrBlank()
                        ||
                            spec.apiHint != null) {
                            // The warning colour covers the same first three cases as the text, so
                            // the neutral colour appears only with the per-id or default text.
                            GlColors.Warning
                        } else {
                            GlColors.OnSurfaceVariant
                        },
        )
        Spacer(Modifier.height(4.dp))
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The retry button appears only after a failure. onReceivedError can set both the
            // error and the offline flag; the label then follows the error, because that check
            // comes first.
            if (!loadError.value.isNullOrBlank() || offline.value) {
                GlPrimaryButton(
                    text = if (!loadError.value.isNullOrBlank()) "Retry" else "Check network & retry",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        retryLoad(loadError, offline, webRef, spec, reloadNonce)
                    },
                )
            }
            // invoke() returns Unit, which is non-null, so the elvis fallback runs only when
            // onPrimaryCta is null. The fallback opens spec.url in another app with
            // FLAG_ACTIVITY_NEW_TASK, and runCatching absorbs a failed launch, such as no app
            // handling the URL.
            GlTextButton(
                text = pLabel,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    onPrimaryCta?.invoke()
                        ?: runCatching {
                            ctx.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(spec.url)).apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                },
                            )
                        }
                },
            )
                // Fallback when there is no secondary callback: the shop portal opens the
                // education URL, the education portal opens the experts URL, and every other id
                // opens the shop URL. None of these intents set FLAG_ACTIVITY_NEW_TASK.
                GlTextButton(
                    text = sLabel,
                    modifier =
                    Modifier.fillMaxWidth(),
                    onClick = {
                        onSecondaryCta?.invoke() ?: run {
                            if (spec.id == "shop") {
                                runCatching {
                                    ctx.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse(PartnerPortals.education.url)),
                                    )
                                }
                        } else if (spec.id == "education") {
                            runCatching {
                                ctx.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(PartnerPortals.experts.url)),
                                )
                            }
                            } else {
                                runCatching {
                                    ctx.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse(PartnerPortals.shop.url)),
                                    )
                                }
                            }
                        }
                    },
                )
            // A third button for ids other than shop and education. The experts portal gets a link
            // to the humsafer URL; every other id links to the shop URL.
            if (spec.id != "shop" && spec.id != "education") {
                GlTextButton(
                    text = if (spec.id == "experts") "Open Humsafer (Travel)" else "Open Deals detail",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        if (spec.id == "experts") {
                                runCatching {
                                    ctx.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse(PartnerPortals.humsafer.url)),
                                    )
                                }
                        } else {
                            runCatching {
                                ctx.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(PartnerPortals.shop.url)),
                                )
                            }
                        }
                    },
                )
            }
        }
    }
}

@Composable
private fun InAppPortalContent(
    spec: PartnerPortalSpec,
    padding: PaddingValues,
    progress: MutableIntState,
    loadError: MutableState<String?>,
    offline: MutableState<Boolean>,
    reloadNonce: MutableIntState,
    webRef: MutableState<WebView?>,
) {
    Box(
        Modifier
            .fillMaxSize()
            .padding(padding),
    ) {
        // A new reload nonce recreates the WebView from scratch.
        key(spec.id, reloadNonce.intValue) {
            // The factory runs once per key value (spec.id plus nonce). onRelease first detaches
            // the view from webRef, then stops and destroys it. update runs on every recomposition
            // and only refreshes the accessibility description.
            AndroidView(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface),
                factory = { viewCtx ->
                    InAppPortalWebView(
                        context = viewCtx,
                        spec = spec,
                        progress = progress,
                        loadError = loadError,
                        offline = offline,
                        webRef = webRef,
                    )
                },
                onRelease = { w ->
                    if (webRef.value === w) webRef.value = null
                    w.stopLoading()
                    w.destroy()
                },
                update = { w ->
                    w.contentDescription = spec.title
                },
            )
        }

        // onPageStarted sets progress to 1 so the bar appears at once. onPageFinished sets 100 and
        // onReceivedError sets 0, and either value hides the bar.
        if (progress.intValue in 1..99) {
            // The lambda reads progress at draw time, so frequent progress updates from the chrome
            // client stay cheap.
            LinearProgressIndicator(
                progress = { loadingFraction(progress) },
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }
}

/**
 * Clears the error and offline flags first, so the bottom bar drops its warning at once. With a
 * live WebView it resets the cache mode to LOAD_DEFAULT and loads spec.url again, not the page
 * that failed. Without a live WebView it bumps the nonce so a new view is built.
 */
private fun retryLoad(
    loadError: MutableState<String?>,
    offline: MutableState<Boolean>,
    webRef: MutableState<WebView?>,
    spec: PartnerPortalSpec,
    reloadNonce: MutableIntState,
) {
    loadError.value = null
    offline.value = false
    val w = webRef.value
    if (w != null) {
        w.settings.cacheMode = WebSettings.LOAD_DEFAULT
        w.loadUrl(spec.url)
    } else {
        reloadNonce.intValue++
    }
}

/**
 * Returns the (primary, secondary) button labels. Both overrides are needed; if only one is given,
 * both are ignored. Example: for the shop portal, primary "Buy" with a null secondary gives "Open
 * My Shop" to "Open Market".
 */
@Suppress("MagicNumber")
private fun portalCtaLabels(
    spec: PartnerPortalSpec,
    primaryLabelOverride: String?,
    secondaryLabelOverride: String?,
): Pair<String, String> = if (primaryLabelOverride != null && secondaryLabelOverride != null) {
    primaryLabelOverride to secondaryLabelOverride
} else {
    when (spec.id) {
        "shop" -> "Open My Shop" to "Open Market"
        "humsafer" -> "Retry" to "Travel trips (QualeNo)"
        "experts" -> "Retry load" to "Browse QualeNo Experts"
        "education" -> "Retry" to "Open in browser"
        else -> "Retry" to "Back to Apps"
    }
}

/**
 * Shop portal with the default labels and the URL fallbacks for both CTAs.
 */
@Composable
fun InAppShopScreen(onBack: () -> Unit) {
    InAppPortalScreen(PartnerPortals.shop, onBack)
}

/**
 * Builds the view and stores it in webRef before anything else, so the back and retry logic can
 * reach it. The clients are attached before loadUrl, so the first page's start, progress and error
 * events update the shared state. Downloads are handed to an external ACTION_VIEW intent, and
 * failures are absorbed.
 */
@SuppressLint("SetJavaScriptEnabled")
private fun InAppPortalWebView(
    context: android.content.Context,
    spec: PartnerPortalSpec,
    progress: MutableIntState,
    loadError: MutableState<String?>,
    offline: MutableState<Boolean>,
    webRef: MutableState<WebView?>,
): WebView = WebView(context).apply {
    webRef.value = this
    applyPortalWebSettings(this)
    webViewClient = portalWebClient(context, spec, progress, loadError, offline)
    webChromeClient = portalWebChromeClient(progress)
    setDownloadListener { url, _, _, _, _ ->
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
        }
    }
    loadUrl(spec.url)
}

/**
 * Public, so other screens can apply the same WebView settings. It turns on JavaScript, DOM and
 * database storage, and pinch zoom with the on-screen zoom buttons hidden.
 */
fun applyPortalWebSettings(web: WebView) {
    web.settings.javaScriptEnabled = true
    web.settings.domStorageEnabled = true
    web.settings.databaseEnabled = true
    web.settings.setSupportZoom(true)
    web.settings.builtInZoomControls = true
    web.settings.displayZoomControls = false
    web.settings.loadsImagesAutomatically = true
    web.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
}

/**
 * Declared as an extension on WebView, so evaluateJavascript inside the anonymous client resolves
 * to this receiver. That receiver is the view the client is attached to.
 */
private fun android.webkit.WebView.portalWebClient(
    context: android.content.Context,
    spec: PartnerPortalSpec,
    progress: MutableIntState,
    loadError: MutableState<String?>,
    offline: MutableState<Boolean>,
): WebViewClient = object : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        val uriStr = request?.url?.toString() ?: return false
        return uriStr.startsWith("intent:") || !uriStr.startsWith("http")
    }

    // Every main navigation clears the previous failure and shows the progress bar.
    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
        loadError.value = null
        offline.value = false
        progress.intValue = 1
    }

    // Setting 100 hides the progress bar. Only on experts pages with an http(s) URL that lacks
    // "community", a tip line goes to the page's console. The single quotes are escaped so the
    // line fits inside a JS single-quoted string literal. The JS try/catch and runCatching keep
    // any failure silent.
    override fun onPageFinished(view: WebView?, url: String?) {
        progress.intValue = 100
        if (spec.id == "experts" && url?.contains("community") != true && url?.startsWith("http") == true) {
            runCatching {
                val line = "Tip: in Safari, open your profile & bookings; Messages to experts can expose contact details per your privacy settings."
                val safe = "'" + line.replace("'", "\\'") + "'"
                evaluateJavascript("try { console.info($safe); } catch (e) {}", null)
            }
        }
    }

    override fun onReceivedError(
        v: WebView?,
        request: WebResourceRequest?,
        error: android.webkit.WebResourceError?,
    ) {
        // Only main-frame failures count; failed images or scripts leave the state alone. The
        // offline flag comes from a fresh connectivity check, so an error can show alongside
        // offline.
        if (request?.isForMainFrame == true) {
            val err = error
            loadError.value = if (err != null) {
                "Error ${err.errorCode}: ${err.description}"
            } else {
                "Une erreur de chargement s'est produite."
            }
            progress.intValue = 0
            offline.value = !deviceOnline(context)
        }
    }
}

private fun portalWebChromeClient(
    progress: MutableIntState,
): WebChromeClient = object : WebChromeClient() {
    // Overwrites progress with the value the chrome client reports, normally 0–100. This can run
    // after onPageStarted's 1 and before onPageFinished's 100.
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progress.intValue = newProgress
    }
}

// Without a connectivity service the device is assumed online.
fun deviceOnline(ctx: Context): Boolean {
    // Having no active network, or no capabilities for it, counts as offline. Otherwise the result
    // only checks that the network declares internet capability.
    val c = ctx.getSystemService(ConnectivityManager::class.java) ?: return true
    val n = c.activeNetwork ?: return false
    val caps = c.getNetworkCapabilities(n) ?: return false
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * Clamps before scaling, so 45 gives 0.45 and an out-of-range 120 gives 1.0.
 */
@Suppress("MagicNumber")
private fun loadingFraction(progress: MutableIntState): Float = (progress.intValue.coerceIn(0, 100)) / 100f

/** The portal's text-style CTA button (full width as the callers pass it). */
@Composable
private fun GlTextButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    androidx.compose.material3.TextButton(onClick = onClick, modifier = modifier) { Text(text) }
}
