/*
 * Wraps screen content in a Material 3 scaffold with a bottom bar of fixed tabs, and offers a
 * plain text placeholder page. The caller owns navigation: it passes the current route and
 * receives tapped routes through onNavigate.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private data class MinorTab(
    val route: String,
    val title: String,
)

/**
 * List order sets the left-to-right order of the bar items, and each route is matched against
 * selectedRoute by exact string equality.
 */
private val minorTabs = listOf(
    MinorTab("MINOR_HOME", "\u9996\u9875"),
    MinorTab("MINOR_CATEGORY", "\u5206\u7c7b"),
    MinorTab("MINOR_FAVORITES", "\u6536\u85cf"),
    MinorTab("MINOR_PARENT", "\u5bb6\u957f\u7ba1\u7406"),
)

@Composable
fun MinorScaffold(
    selectedRoute: String,
    onNavigate: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    Scaffold(
        bottomBar = {
            NavigationBar {
                minorTabs.forEach { tab ->
                    val selected = selectedRoute == tab.route
                    NavigationBarItem(
                        selected = selected,
                        onClick = { onNavigate(tab.route) },
                        // First character of the title stands in for an icon
                        icon = { Text(tab.title.take(1)) },
                        label = { Text(tab.title) },
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) { content() }
    }
}

@Composable
fun MinorPlaceholderPage(title: String, detail: String) {
    Box(Modifier.fillMaxSize()) {
        // Title and detail show on two lines in the box's top-start corner.
        Text("$title\n$detail")
    }
}
