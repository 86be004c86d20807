/*
 * Starts a local mock web server that answers like a panel from two fixed maps. Tests build
 * `Credentials` from `url`, sign in against it and close it when they finish. Each request is
 * checked in a fixed order: unknown username, then wrong password, then a missing action, which
 * gets the account answer, then a catalogue lookup. Any action or series with no entry gets a 404,
 * which lets tests cover failures without extra setup.
 */
package com.evvonia.desktop

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A panel that a test serves itself: `player_api.php` answers computed from the lines and the
 * catalogue below, 404 for an unknown user or series, 401 for a wrong password.
 */
class TestPanel : AutoCloseable {
    /**
     * The server starts in the initializer, so `url` can be read as soon as the panel is
     * constructed. Each instance gets its own port.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // An unknown username gets 404 before the password is even looked at.
                val line = LINES[url.queryParameter("username")] ?: return MockResponse().setResponseCode(404)
                // `line.second` is the password; a mismatch gets 401.
                if (line.second != url.queryParameter("password")) return MockResponse().setResponseCode(401)
                // With no action, the answer is that line's `user_info` body, `line.first`.
                val action = url.queryParameter("action") ?: return MockResponse().setBody(line.first)
                // Series details are keyed by id as well: `series_id=31` looks up
                // `get_series_info=31`, while 32 has no entry and gets a 404.
                val key = if (action == "get_series_info") "$action=${url.queryParameter("series_id")}" else action
                return CATALOG[key]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        }
        start()
    }

    /** The server address, as a user types it. */
    val url: String = server.url("/").toString().trimEnd('/')

    /**
     * Shutting down frees the port; tests call this after each case.
     */
    override fun close() = server.shutdown()

    /**
     * The fixtures are shared by every panel instance and read directly by tests.
     */
    companion object {
        /** username to (user_info answer, password). 1925035200 is midday on 2031-01-01 UTC. */
        val LINES = mapOf(
            "demo" to ("""{"user_info":{"auth":1,"status":"Active","username":"demo","exp_date":"1925035200",""" +
                """"max_connections":"2","active_cons":"1","adult_pin":"4321"}}""" to "pw"),
            "nopin" to ("""{"user_info":{"auth":1,"status":"Active","username":"nopin"}}""" to "pw"),
        )

        // The entries set up the edge cases the tests check. Live category 3 carries `is_adult`
        // and category 4 holds no streams. Channel 11 has number 0. Movie 23 sits in a category
        // named "XXX", and the `added` values run 100, 200, 300. In series 31, season 2 has a
        // blank name, season 0 has an episode whose id "x" is not a number, and the episode lists
        // come out of season order.
        val CATALOG = mapOf(
            "get_live_categories" to """[{"category_id":"1","category_name":"Sports"},{"category_id":"2","category_name":"News"},
                {"category_id":"3","category_name":"Night","is_adult":true},{"category_id":"4","category_name":"Empty"}]""",
            "get_live_streams" to """[{"stream_id":11,"num":0,"name":"Zeta","category_id":"2"},
                {"stream_id":12,"num":7,"name":"Alpha","category_id":"1"},{"stream_id":13,"num":3,"name":"Beta","category_id":"2"},
                {"stream_id":14,"num":1,"name":"Late","category_id":"3"}]""",
            "get_vod_categories" to """[{"category_id":"5","category_name":"Films"},{"category_id":"6","category_name":"XXX"}]""",
            "get_vod_streams" to """[{"stream_id":21,"name":"Old","added":"100","category_id":"5"},
                {"stream_id":22,"name":"New","added":"200","category_id":"5"},{"stream_id":23,"name":"Blue","added":"300","category_id":"6"}]""",
            "get_series_categories" to """[{"category_id":"7","category_name":"Drama"}]""",
            "get_series" to """[{"series_id":32,"name":"Gone","category_id":"7"},{"series_id":31,"name":"Show","category_id":"7"}]""",
            "get_series_info=31" to """{"seasons":[{"season_number":1,"name":"Pilot Year"},{"season_number":2,"name":""}],
                "info":{"plot":"A show."},"episodes":{"2":[{"id":"52","episode_num":1,"season":2}],
                "1":[{"id":"41","episode_num":2,"season":1},{"id":"40","episode_num":1,"season":1}],
                "0":[{"id":"30","episode_num":1,"season":0},{"id":"x","episode_num":2,"season":0}]}}""",
        )
    }
}
