/*
 * Holds the route name constants for minor-mode navigation, grouped into sets that classify the
 * routes.
 */
package com.valratro.music.minor.ui

object MinorRoutes {
    const val PROMPT = "MINOR_PROMPT"
    const val SETUP = "MINOR_SETUP"
    const val SESSION = "MINOR_SESSION"
    const val HOME = "MINOR_HOME"
    const val CATEGORY = "MINOR_CATEGORY"
    const val FAVORITES = "MINOR_FAVORITES"
    const val PARENT = "MINOR_PARENT"
    const val PLAY = "MINOR_PLAY"
    const val POLICY = "MINOR_POLICY"
    const val COMPLAINT = "MINOR_COMPLAINT"
    const val USAGE = "MINOR_USAGE"
    const val BLOCKED = "MINOR_BLOCKED"
    const val GRAPH = "MINOR_GRAPH"
    val tabRoutes = setOf(HOME, CATEGORY, FAVORITES, PARENT)
    val contentRoutes = setOf(PLAY, POLICY, COMPLAINT, USAGE)
    val preEnableRoutes = setOf(PROMPT, SETUP, SESSION)
    /**
     * Joins the tab and content routes with BLOCKED. The pre-enable routes and GRAPH are not part
     * of it.
     */
    val protectedRoutes = tabRoutes + contentRoutes + BLOCKED
}
