package com.evvonia.desktop.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.evvonia.desktop.catalog.SeriesEpisode

/** One series: its plot, then each season's header and episodes. */
@Composable
fun SeriesDetailScreen(controller: AppController) {
    val series = controller.currentSeries ?: return
    val detail = controller.seriesDetail
    val error = controller.seriesError
    val retry = remember(controller) { LoadSeriesDetailAction(controller) }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = controller::closeSeries) { Text("← Back") }
            Spacer(Modifier.width(12.dp))
            Text(series.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        Divider(color = MaterialTheme.colorScheme.surfaceVariant)
        when {
            error != null -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(error, color = MaterialTheme.colorScheme.error)
                Button(onClick = retry) { Text("Retry") }
            }
            detail == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
                detail.plot?.let { plot ->
                    item(key = "plot") {
                        Text(plot, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(bottom = 8.dp))
                    }
                }
                detail.seasons.forEach { season ->
                    // Header keys are strings, episode keys their Long ids, so the two never collide.
                    item(key = "season-${season.number}") {
                        Text(
                            season.name,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                        )
                    }
                    val episodes = season.episodes
                    val content = SeasonsAndEpisodesItemContent(episodes, controller, series.name, season)
                    items(
                        count = episodes.size,
                        key = SeasonsAndEpisodesKey(SeriesEpisodeId, episodes),
                        contentType = SeasonsAndEpisodesContentType(NullContentType, episodes),
                    ) { index -> with(content) { Content(index) } }
                }
            }
        }
    }
}

/** One episode: number and title, duration, plot and its still when it has one; a click plays it. */
@Composable
fun EpisodeRow(episode: SeriesEpisode, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        episode.imageUrl?.let { url ->
            AsyncImage(
                model = url,
                contentDescription = episode.title,
                modifier = Modifier.size(160.dp, 90.dp).clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        Column(Modifier.weight(1f)) {
            Text("${episode.number}. ${episode.title}", style = MaterialTheme.typography.bodyLarge)
            episode.duration?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            episode.plot?.let {
                Spacer(Modifier.height(4.dp))
                Text(it, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
