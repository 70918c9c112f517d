/*
 * Shows the netID loading screen, which can also host the login web page. LoadingScreen decides
 * from the login type, the shouldProceedToNext flag and whether the page has rendered which of two
 * children to show: a WebView on the shared login URL, the branded loading content, or both. The
 * WebView's client sends redirect requests and errors back through the caller's callbacks. Its
 * page-visible signal flips a remembered flag that enlarges the web view and hides the loading
 * content, but only for hard login.
 */
package com.meltarix.portal.android.mail.netid.ui

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState
import com.meltarix.portal.android.looksui.LooksTheme
import com.meltarix.portal.android.looksui.ProvideLocalContentColor
import com.meltarix.portal.android.looksui.components.LooksLottieAnimation
import com.meltarix.portal.android.looksui.looksContentColorFor
import com.meltarix.portal.android.mail.netid.R
import com.meltarix.portal.android.mail.netid.ui.theming.LightDarkPreview
import com.meltarix.portal.android.mail.netid.ui.theming.dummyEmailForBrand
import com.meltarix.portal.android.mail.netid.ui.theming.looksBrandFromNetIdBrand
import timber.log.Timber

/**
 * Used both as the column's horizontal padding and as the gap under the bottom logo.
 */
private val PADDING = 18.dp
/**
 * Text colour of both subtitle variants.
 */
private val NET_ID_GREEN = Color(0xFF76B82A)

/**
 * JavaScript is switched on in the web view's onCreated, hence the lint suppression. Nothing is
 * drawn when sharedLoginUrl is null.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun LoadingScreen(
    state: NetIdState.LoadingScreenState,
    onRedirectRequested: (url: String) -> Unit,
    getUserAgent: (userAgent: String) -> String,
    onError: (NetIdError) -> Unit
) {
    if (state.sharedLoginUrl != null) {
        // Kept across recompositions with no key. Once a page has been reported as rendered, the
        // flag stays true for as long as this composable stays in the composition.
        var webPageRendered: Boolean by remember { mutableStateOf(false) }

        // The webview stays invisible until a hard login page has been rendered
        val webViewModifier = if (state.loginType == LoginType.HARD_LOGIN && webPageRendered) Modifier.fillMaxSize()
        else Modifier
            .size(0.dp)
            .alpha(0f)

        // The web view is only in the composition while shouldProceedToNext holds. If the flag
        // turns false, the view leaves the composition, and the loading content shows again
        // because the condition below fails.
        if (state.shouldProceedToNext) {
            NetIdWebview(
                modifier = webViewModifier,
                sharedLoginUrl = state.sharedLoginUrl,
                redirectUrlBase = state.redirectUriBase,
                getUserAgent = getUserAgent,
                onRedirectRequested = onRedirectRequested,
                onError = onError,
                onPageRendered = {
                    webPageRendered = true
                }
            )
        }

        // This is the opposite of the full-size case above. Soft login therefore always shows the
        // loading content, with a zero-size, transparent web view loading behind it.
        if (!(state.loginType == LoginType.HARD_LOGIN && webPageRendered && state.shouldProceedToNext)) {
            LoadingContent(state = state)
        }
    }
}

@Composable
private fun NetIdWebview(
    modifier: Modifier = Modifier,
    sharedLoginUrl: String,
    redirectUrlBase: String,
    getUserAgent: (userAgent: String) -> String,
    onRedirectRequested: (url: String) -> Unit,
    onError: (NetIdError) -> Unit,
    onPageRendered: () -> Unit
) {
    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current

    // Loads sharedLoginUrl when the view is created.
    val stateWebView = rememberWebViewState(url = sharedLoginUrl)
    // remember has no keys, so the client keeps the redirect URI and callbacks it captured on
    // first composition; later changes to those parameters are not seen.
    val webViewClient = remember {
        NetIdWebviewClient(
            redirectUri = redirectUrlBase,
            onRedirectRequested = { redirectUri ->
                try {
                    // Any exception thrown by the caller's redirect handler is logged and reported
                    // as NETID_ERROR_UNKNOWN, so it does not propagate out of the web client
                    // callback.
                    onRedirectRequested(redirectUri)
                } catch (e: Exception) {
                    Timber.e("Can't redirect to the partner app due to ${e.message}.")
                    onError(NetIdError.NETID_ERROR_UNKNOWN)
                }
            },
            onError = onError,
            onPageVisible = onPageRendered
        )
    }
    val webChromeClient = remember {
        // The lambda given to the chrome client opens each URL it receives in a Custom Tab instead
        // of inside this web view.
        NetIdWebChromeClient { url ->
            val intent = CustomTabsIntent.Builder().build()
            intent.launchUrl(context, Uri.parse(url))
        }
    }
    WebView(
        state = stateWebView,
        modifier = modifier,
        onCreated = { webView ->
            if (!isPreview) {
                webView.settings.javaScriptEnabled = true
                // With multiple windows supported, requests to open a new window go to the chrome
                // client above.
                webView.settings.setSupportMultipleWindows(true)
                // getUserAgent receives the web view's default user agent and its return value
                // replaces it, e.g. to append an app marker.
                webView.settings.userAgentString = getUserAgent(webView.settings.userAgentString)
            }
        },
        client = webViewClient,
        chromeClient = webChromeClient
    )
}

@Composable
private fun LoadingContent(state: NetIdState.LoadingScreenState) {
    // SpaceBetween places the branding block at the top and the "powered by" block below it;
    // scrolling keeps both reachable on short screens.
    Column(
        modifier = Modifier
            .padding(horizontal = PADDING)
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Texts beneath inherit a content colour chosen to contrast with the theme background.
        ProvideLocalContentColor(contentColor = looksContentColorFor(backgroundColor = LooksTheme.colors.background)) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(
                    modifier = Modifier.height(
                        if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            16.dp
                        } else {
                            100.dp
                        }
                    )
                )
                Image(
                    painter = painterResource(R.drawable.ic_logo_netid),
                    contentDescription = null,
                    modifier = Modifier.width(90.dp)
                )
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = state.title,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = LooksTheme.typography.h6
                )
                Spacer(modifier = Modifier.height(18.dp))
                // Login types other than soft and hard show no subtitle at all.
                when (state.loginType) {
                    LoginType.SOFT_LOGIN -> SoftLoginSubtitle(state.subTitle, state.accountName)
                    LoginType.HARD_LOGIN -> HardLoginSubtitle(subtitle = state.subTitle)
                    else -> {
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))
                NetIdLoadingAnimation()
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.powered_by),
                    style = LooksTheme.typography.body3
                )
                Spacer(modifier = Modifier.height(8.dp))
                Image(
                    painter = painterResource(id = state.poweredByLogo.id),
                    contentDescription = null,
                    modifier = Modifier.width(48.dp)
                )
                Spacer(modifier = Modifier.height(PADDING))
            }
        }
    }
}

@Composable
fun NetIdLoadingAnimation() {
    // The composition is null until the raw resource has been parsed, so the animation area stays
    // empty for that moment.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.netid_loading_animation))
    LooksLottieAnimation(
        composition = composition,
        modifier = Modifier.size(75.dp),
        speed = 1.0f,
        iterations = LottieConstants.IterateForever
    )
}

@Composable
private fun SoftLoginSubtitle(subtitle: String, accountName: String) {
    val accountNameFormatted = subtitle.replace("%s", accountName)
    val accountNameStringStartIndex = accountNameFormatted.indexOf(accountName)
    val annotatedString = AnnotatedString(
        accountNameFormatted,
        listOf(
            AnnotatedString.Range(
                SpanStyle(fontWeight = FontWeight.Bold),
                accountNameStringStartIndex,
                accountNameStringStartIndex + accountName.length
            )
        )
    )
    Text(
        text = annotatedString,
        color = NET_ID_GREEN,
        textAlign = TextAlign.Center,
        style = LooksTheme.typography.subtitle2
    )
}

@Composable
private fun HardLoginSubtitle(subtitle: String) {
    Text(
        text = subtitle,
        color = NET_ID_GREEN,
        textAlign = TextAlign.Center,
        style = LooksTheme.typography.subtitle2
    )
}

/**
 * Only LoadingContent is previewed, so no web view or callbacks are needed. The state uses soft
 * login with a brand-specific dummy account.
 */
@LightDarkPreview
@Composable
fun LoadingScreenPreview(brand: NetIdBrand) {
    val testState = NetIdState.LoadingScreenState(
        brand = brand,
        loginType = LoginType.SOFT_LOGIN,
        accountName = dummyEmailForBrand(brand),
        title = "Privatsphäre-Einstellungen werden sicher gespeichert",
        subTitlePlaceholder = "Sichere Verbindung zu netID wird mit deinem Account <VAR> hergestellt.",
        sharedLoginUrl = "https://www.dummy-shared-url.de/",
        redirectUriBase = "RedirectUri is mandatory"
    )
    // The brand theme supplies the colours and typography that LoadingContent reads from
    // LooksTheme.
    LooksTheme(looksBrand = looksBrandFromNetIdBrand(brand = brand)) {
        LoadingContent(
            state = testState
        )
    }
}
