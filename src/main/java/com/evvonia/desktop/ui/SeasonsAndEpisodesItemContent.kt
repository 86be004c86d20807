/*
 * Draws one episode row per list index and turns a click on that row into a playback request to
 * the controller. The episode list, controller, series name and season are all fixed when the
 * object is built. Each Content call then reads only its index.
 */
package com.evvonia.desktop.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evvonia.desktop.catalog.SeasonEpisodes
import com.evvonia.desktop.catalog.SeriesEpisode
import com.evvonia.desktop.player.PlaybackTarget

class SeasonsAndEpisodesItemContent(
                            private val items: List<SeriesEpisode>,
                            private val controller: AppController,
                            private val seriesName: String,
                            private val season: SeasonEpisodes
                        ) {
                            @Composable
                            fun LazyItemScope.Content(index: Int) {
                                // An index outside items throws here.
                                val episode = items[index]
                                EpisodeRow(
                                    episode,
                                    {
                                        // The title joins series name, episode numbers and episode
                                        // title, so "Show", season 1, episode 3, "Past" gives
                                        // "Show — S1E3 Past". trim only strips the outer ends. The
                                        // season label comes from the season object, while the S
                                        // number comes from the episode.
                                        controller.play(
                                            PlaybackTarget(
                                                "$seriesName \u2014 S${episode.season}E${episode.number} ${episode.title}".trim(),
                                                episode.streamUrl,
                                                false,
                                                season.name
                                            )
                                        )
                                    }
                                )
                            }
                        }
