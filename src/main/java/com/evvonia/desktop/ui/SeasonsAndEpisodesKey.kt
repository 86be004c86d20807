/*
 * Turns a per-episode key function into an index-based one by applying it to items[index]. An
 * out-of-range index throws.
 */
package com.evvonia.desktop.ui

import com.evvonia.desktop.catalog.SeriesEpisode

class SeasonsAndEpisodesKey(
                            private val key: (SeriesEpisode) -> Any,
                            private val items: List<SeriesEpisode>
                        ) : (Int) -> Any {
                            override fun invoke(index: Int): Any =
                                key(items[index])
                        }
