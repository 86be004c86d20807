/*
 * Closed set of five singleton screens, so exhaustive when-expressions need no else branch.
 */
package com.evvonia.desktop.ui

sealed interface Screen {
    data object Login : Screen
    data object Loading : Screen
    data object Browse : Screen
    data object SeriesDetail : Screen
    data object Playing : Screen
}
