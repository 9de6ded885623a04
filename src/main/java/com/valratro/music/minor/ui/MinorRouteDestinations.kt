package com.valratro.music.minor.ui

import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.system.MinorSystemSignal
import java.net.URI
import java.util.Locale

// Route segments marking adult-only destinations; a segment matches a marker
// exactly or when it starts with the marker followed by '_'.
private val ADULT_ROUTE_MARKERS = setOf(
    "HOME", "MAIN", "LOGIN", "REGISTER", "RESET",
    "VIP", "PAY", "PAYMENT", "ORDER",
    "CREATOR", "UPLOAD",
    "KYC", "VERIFY", "FACE",
    "SHARE",
    "ACCOUNT", "PROFILE", "USER", "MINE",
    "COLLECTION", "SONG_LIST", "ALBUM", "SCENE", "SEARCH",
    "SELECT",
)

// Markers are matched against the canonical route segments rather than raw
// substrings, so a marker only counts when it forms a whole segment (or a
// "MARKER_" prefix of one). Input that cannot be canonicalized is treated
// as sensitive.
fun isAdultSensitiveRoute(requestedRoute: String): Boolean {
    val segments = canonicalSegments(requestedRoute)
    if (segments.isEmpty()) return true // fail closed on unparseable input
    // Prefix matching only counts when followed by '_': "VIP_CENTER" matches "VIP", but "VIPER"
    // does not.
    return segments.any { seg -> ADULT_ROUTE_MARKERS.any { m -> seg == m || seg.startsWith(m + "_") } }
}

// Returns no segments for blank input, percent-encoded input or input
// containing control characters.
private fun canonicalSegments(raw: String): Set<String> {
    var s = raw.trim()
    if (s.isEmpty()) return emptySet()
    if (s.contains('%')) return emptySet()
    // Any character below space, such as tab or newline, counts as a control character here.
    if (s.any { it < ' ' }) return emptySet()
    runCatching { URI(s) }.onSuccess { uri ->
        // Reduce a parseable URI to "host/path[/fragment]" so that the query
        // part does not contribute segments.
        val selected = buildString {
            uri.host?.let { append(it).append('/') }
            append(uri.path ?: "")
            uri.fragment?.let { append('/').append(it) }
        }
        // Opaque or empty URIs select nothing, so the raw string is kept and is split on ':', '?'
        // and '#' below instead.
        if (selected.isNotEmpty()) s = selected
    }
    // Splitting on '.' and '-' also cuts hosts and paths apart, so "app.home/x" yields segments
    // APP, HOME and X.
    return s.uppercase(Locale.ROOT)
        .split('/', ':', '?', '#', '{', '}', '.', '-')
        .filterTo(mutableSetOf()) { it.isNotBlank() }
}

fun startupDestinationFor(input: StartupDestinationInput): String? {
    // Null means no startup destination is chosen until privacy has been accepted.
    if (!input.privacyAccepted) return null
    return when (input.state) {
        is MinorModeState.SetupBootstrapPending -> "MINOR_SETUP"
        // A system protection signal overrides the prompt and sends straight to setup.
        MinorModeState.PromptRequired ->
            if (input.systemSignal == MinorSystemSignal.ProtectionRequired) "MINOR_SETUP" else "MINOR_PROMPT"
        is MinorModeState.Active -> "MINOR_HOME"
        is MinorModeState.Locked -> "MINOR_BLOCKED"
        MinorModeState.Disabled ->
            if (input.systemSignal == MinorSystemSignal.ProtectionRequired) "MINOR_SETUP"
            else if (input.adultLoggedIn) "HOME"
            else "LOGIN_BY_PASSWD"
    }
}

fun destinationFor(
    requestedRoute: String,
    state: MinorModeState,
    systemSignal: MinorSystemSignal = MinorSystemSignal.Unknown,
    preferHomeForAdultHome: Boolean = false,
): String {
    // The protection override applies only to the PromptRequired and Disabled states; setup,
    // locked and active states keep their own rules.
    if (
        systemSignal == MinorSystemSignal.ProtectionRequired &&
        (state is MinorModeState.PromptRequired || state is MinorModeState.Disabled)
    ) {
        // When the system requires protection, only setup and session
        // recovery are reachable; query and fragment are ignored when
        // comparing the requested route.
        val requestedBase = requestedRoute.substringBefore('?').substringBefore('#')
        // An allowed route comes back without its query or fragment.
        return if (requestedBase == "MINOR_SETUP" || requestedBase == "MINOR_SESSION") requestedBase else "MINOR_SETUP"
    }
    return when (state) {
        is MinorModeState.SetupBootstrapPending -> "MINOR_SETUP"
        is MinorModeState.Locked -> "MINOR_BLOCKED"
        // Here the full route is compared, so "MINOR_PLAY?id=1" passes through unchanged rather
        // than mapping to "PLAY".
        MinorModeState.Disabled -> when (requestedRoute) {
            "MINOR_BLOCKED" -> "MINOR_SETUP"
            "MINOR_PLAY" -> "PLAY"
            else -> requestedRoute
        }
        is MinorModeState.Active -> {
            // Tab, content and blocked routes pass through without their
            // query/fragment; anything else is blocked, except that an adult
            // home route may be redirected to the minor home.
            val requestedBase = requestedRoute.substringBefore('?').substringBefore('#')
            if (requestedBase in MinorRoutes.tabRoutes || requestedBase in MinorRoutes.contentRoutes || requestedBase == "MINOR_BLOCKED") {
                requestedBase
            } else if (preferHomeForAdultHome && canonicalSegments(requestedRoute).any { it == "HOME" }) {
                "MINOR_HOME"
            } else {
                "MINOR_BLOCKED"
            }
        }
        // Like Disabled, this compares the full route including any query or fragment.
        MinorModeState.PromptRequired -> when (requestedRoute) {
            "MINOR_BLOCKED", "MINOR_PLAY" -> "MINOR_PROMPT"
            else -> requestedRoute
        }
    }
}
