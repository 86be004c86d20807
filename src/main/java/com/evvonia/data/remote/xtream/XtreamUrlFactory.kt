package com.evvonia.data.remote.xtream

/** Builds the panel's playback addresses. */
object XtreamUrlFactory {

    /**
     * `<server>/<live|movie|series>/<username>/<password>/<id>.<extension>`; a missing or blank
     * [containerExtension] takes the kind's default.
     */
    fun buildPlaybackUrl(
        serverUrl: String,
        username: String,
        password: String,
        kind: XtreamStreamKind,
        id: Long,
        containerExtension: String?,
    ): String {
        val extension = containerExtension?.trim()?.trimStart('.')?.ifBlank { null } ?: kind.defaultExtension
        return "${serverUrl.trimEnd('/')}/${kind.path}/$username/$password/$id.$extension"
    }
}
