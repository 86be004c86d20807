package com.evvonia.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer to `player_api.php` with no action: the line's account status. */
@Serializable
data class XtreamAuthResponse(
    @SerialName("user_info") val userInfo: XtreamUserInfo = XtreamUserInfo(),
)

/**
 * The line itself. Panels send the counts and expiry as strings; [expDate] is epoch seconds.
 */
@Serializable
data class XtreamUserInfo(
    val auth: Int = 0,
    val status: String = "",
    val username: String = "",
    @SerialName("exp_date") val expDate: String? = null,
    @SerialName("max_connections") val maxConnections: String = "",
    @SerialName("active_cons") val activeConnections: String = "",
    @SerialName("adult_pin") val adultPin: String = "",
)
