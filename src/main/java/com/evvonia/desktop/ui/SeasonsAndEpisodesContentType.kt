/*
 * Turns a per-episode content-type function into an index-based one by applying it to
 * items[index].
 */
package com.evvonia.desktop.ui

import com.evvonia.desktop.catalog.SeriesEpisode

class SeasonsAndEpisodesContentType(
                            private val contentType: (SeriesEpisode) -> Any?,
                            private val items: List<SeriesEpisode>
                        ) : (Int) -> Any? {
                            /**
                             * An index outside items throws from the list lookup.
                             */
                            override fun invoke(index: Int): Any? =
                                contentType(items[index])
                        }
