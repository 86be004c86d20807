/*
 * Function object that forwards every invocation to the controller's loadSeriesDetail call.
 */
package com.evvonia.desktop.ui

internal class LoadSeriesDetailAction(
                private val controller: AppController
            ) : () -> Unit {
                override fun invoke() {
                    controller.loadSeriesDetail()
                }
            }
