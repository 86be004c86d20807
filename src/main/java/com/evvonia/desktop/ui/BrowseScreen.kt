/*
 * Renders the desktop browse screen: a top bar with search, an adult-content toggle and sign-out,
 * a category sidebar, and a grid of cards for the active tab. Every piece reads and writes the
 * shared AppController, through its tab, selectedCategoryId, searchQuery, catalog and pinDialog
 * fields and its methods. ContentGrid filters the active tab's items by category and search text,
 * turns them into CatalogCard values, and sends each click either to the card's open callback or
 * to playback. A PIN dialog is laid over the whole screen whenever the controller holds one.
 */
package com.evvonia.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.evvonia.desktop.player.PlaybackTarget

/** Top bar + category sidebar + content grid. */
@Composable
fun BrowseScreen(controller: AppController) {
    // The root is a Box so that the PIN dialog, which is drawn after the column, sits on top of
    // the whole screen.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            TopBar(controller)
            Divider(color = MaterialTheme.colorScheme.surfaceVariant)
            Row(Modifier.fillMaxSize()) {
                CategorySidebar(controller)
                Divider(
                    modifier = Modifier.fillMaxHeight().width(1.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                )
                ContentGrid(controller)
            }
        }
        
        // The dialog is shown only while pinDialog is non-null, and the controller's submitPin and
        // dismissPinDialog are passed in as its callbacks.
        controller.pinDialog?.let { dialog ->
            AdultPinDialog(
                dialog,
                controller::submitPin,
                controller::dismissPinDialog
            )
        }
    }
}

@Composable
private fun TopBar(c: AppController) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("BOX SEATS", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(24.dp))
            OutlinedTextField(
                value = c.searchQuery,
                onValueChange = { c.searchQuery = it },
                placeholder = { Text("Search") },
                singleLine = true,
                modifier = Modifier.width(320.dp)
            )
            // The weighted spacer takes up the free width, which pushes the line summary and the
            // buttons to the right edge.
            Spacer(Modifier.weight(1f))
            c.lineSummary?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.width(12.dp))
            // Hiding calls hideAdult directly, but showing goes through requestShowAdult, and the
            // label follows adultUnlocked.
            if (c.adultUnlocked) {
                TextButton(onClick = c::hideAdult) { Text("Hide adult") }
            } else {
                TextButton(onClick = c::requestShowAdult) { Text("Show adult") }
            }
            TextButton(onClick = c::signOut) { Text("Sign out") }
        }
        Spacer(Modifier.height(4.dp))
        // The selected index is the enum ordinal, which matches the drawn tab positions only
        // because the tabs are drawn from Tab.entries in declaration order.
        TabRow(selectedTabIndex = c.tab.ordinal, containerColor = Color.Transparent) {
            Tab.entries.forEach { t ->
                Tab(
                    selected = c.tab == t,
                    onClick = { c.tab = t; c.selectedCategoryId = null },
                    text = { Text(t.label) }
                )
            }
        }
    }
}

@Composable
private fun CategorySidebar(c: AppController) {
    // Both whens cover every Tab value, so a new tab must be added here, in the per-row count and
    // in ContentGrid.
    val categories = when (c.tab) {
        Tab.LIVE -> c.catalog.live.categories
        Tab.MOVIES -> c.catalog.movies.categories
        Tab.SERIES -> c.catalog.series.categories
    }
    val total = when (c.tab) {
        Tab.LIVE -> c.catalog.live.items.size
        Tab.MOVIES -> c.catalog.movies.items.size
        Tab.SERIES -> c.catalog.series.items.size
    }
    LazyColumn(
        Modifier.width(260.dp).fillMaxHeight().padding(vertical = 8.dp)
    ) {
        item {
            // The All row shows the tab's full item count and is selected when no category id is
            // set.
            CategoryRow("All", total, c.selectedCategoryId == null) { c.selectedCategoryId = null }
        }
        // The category id is the lazy key, so it must be unique within the tab's categories.
        items(categories, key = { it.id }) { category ->
            val count = when (c.tab) {
                Tab.LIVE -> c.catalog.live.items.count { it.categoryId == category.id }
                Tab.MOVIES -> c.catalog.movies.items.count { it.categoryId == category.id }
                Tab.SERIES -> c.catalog.series.items.count { it.categoryId == category.id }
            }
            val selected = c.selectedCategoryId == category.id
            CategoryRow(category.name, count, selected) { c.selectedCategoryId = category.id }
        }
    }
}

@Composable
private fun CategoryRow(label: String, count: Int, selected: Boolean, onClick: () -> Unit) {
    // The clickable comes before background and padding, so the whole padded row responds to
    // clicks.
    Row(
        Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (selected) MaterialTheme.colorScheme.surfaceVariant else Color.Transparent)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium)
        Text(count.toString(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun ContentGrid(c: AppController) {
    // The query is trimmed, so "  news " searches for "news" and a query of only spaces counts as
    // empty.
    val query = c.searchQuery.trim()
    val categoryId = c.selectedCategoryId
    val tab = c.tab
    val catalog = c.catalog
    // The card list is rebuilt only when the tab, category, query or catalog changes, and the
    // catalog is compared by equals.
    val cards = remember(tab, categoryId, query, catalog) {
        when (tab) {
            // A null category or an empty query lets every item through, and otherwise the match
            // is a case-insensitive substring, so "bbc" matches "BBC One". Ids carry a tab prefix,
            // and duplicate item ids within a tab would produce duplicate grid keys, which the
            // lazy grid does not allow. A channel number is shown only when it is above 0.
            Tab.LIVE -> catalog.live.items
                .filter { categoryId == null || it.categoryId == categoryId }
                .filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
                .map { ch ->
                    CatalogCard(
                        id = "live-${ch.id}",
                        title = ch.name,
                        subtitle = ch.number.takeIf { it > 0 }?.toString(),
                        imageUrl = ch.logoUrl,
                        wide = true,
                        target = PlaybackTarget(ch.name, ch.streamUrl, true, ch.categoryName)
                    )
                }
            // A rating is shown only when it is above 0, with one decimal place in the default
            // locale, so 7.46 becomes "★ 7.5".
            Tab.MOVIES -> catalog.movies.items
                .filter { categoryId == null || it.categoryId == categoryId }
                .filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
                .map { m ->
                    CatalogCard(
                        id = "movie-${m.id}",
                        title = m.name,
                        subtitle = m.rating.takeIf { it > 0f }?.let { "★ %.1f".format(it) },
                        imageUrl = m.posterUrl,
                        wide = false,
                        target = PlaybackTarget(m.name, m.streamUrl, false, m.categoryName)
                    )
                }
            // Series cards have no playback target, and their onOpen calls openSeries, so clicking
            // one opens the series instead of playing it.
            Tab.SERIES -> catalog.series.items
                .filter { categoryId == null || it.categoryId == categoryId }
                .filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
                .map { s ->
                    CatalogCard(
                        id = "series-${s.id}",
                        title = s.name,
                        subtitle = s.rating.takeIf { it > 0f }?.let { "★ %.1f".format(it) },
                        imageUrl = s.posterUrl,
                        wide = false,
                        target = null,
                        onOpen = { c.openSeries(s) }
                    )
                }
        }
    }
    // The empty message names the query when there is one, and the return skips building the grid.
    if (cards.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                if (query.isEmpty()) "Nothing here" else "No matches for \"$query\"",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        return
    }
    // Adaptive columns fit as many cells as allow the minimum width. With 12dp spacing, a
    // 968dp-wide area holds four 220dp live columns or five 160dp poster columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (tab == Tab.LIVE) 220.dp else 160.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // onOpen is checked before target, so a card with both would open. A card with neither
        // does nothing, which matches the disabled clickable in CatalogCardView.
        items(cards, key = { it.id }) { card ->
            CatalogCardView(card, onClick = {
                when {
                    card.onOpen != null -> card.onOpen.invoke()
                    card.target != null -> c.play(card.target)
                }
            })
        }
    }
}

@Composable
private fun CatalogCardView(card: CatalogCard, onClick: () -> Unit) {
    // Clicks are enabled only when the card has a target or an open callback, the same two cases
    // that ContentGrid's click handler acts on.
    Surface(
        modifier = Modifier.clickable(enabled = card.target != null || card.onOpen != null, onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surface
    ) {
        // At a 220dp cell width, 16:9 artwork is about 124dp tall. A 160dp poster cell at 2:3 is
        // 240dp tall.
        Column {
            // Artwork area with a fixed aspect ratio: wide for channels, portrait for posters.
            Box(
                Modifier.fillMaxWidth()
                    .aspectRatio(if (card.wide) 16f / 9f else 2f / 3f)
                    .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                val url = card.imageUrl
                if (url != null) {
                    // Wide logos are padded and fitted so they are never cropped, while posters
                    // fill the box edge to edge and are cropped.
                    AsyncImage(
                        model = url,
                        contentDescription = card.title,
                        modifier = Modifier.fillMaxSize().padding(if (card.wide) 12.dp else 0.dp),
                        contentScale = if (card.wide) ContentScale.Fit else ContentScale.Crop
                    )
                } else {
                    // Without an image, the first two characters of the title are shown in upper
                    // case, so "sky news" shows "SK", and an empty title shows nothing.
                    Text(card.title.take(2).uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleLarge)
                }
            }
            Column(Modifier.padding(8.dp)) {
                // Titles wrap to at most two lines and end in an ellipsis.
                Text(card.title, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium)
                card.subtitle?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
