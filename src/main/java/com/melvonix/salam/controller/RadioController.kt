/*
 * A single object drives the live radio. setupExoPlayer builds the player and fetches the request
 * queue and now-playing URL once, startPlaying loads the stream and starts a main-thread poll, and
 * stopPlaying halts both. The poll reissues a GET every NOW_PLAYING_INTERVAL milliseconds and
 * updates the shared streamingMedia; listeners hear of play-state changes and of song changes
 * only.
 */
package com.melvonix.salam.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.melvonix.salam.R
import com.melvonix.salam.api.SalamRestAPI
import com.melvonix.salam.model.StreamingMedia

/**
 * The live radio: plays the station's stream and, while it plays, asks the station every few
 * seconds what song is on.
 */
object RadioController : BaseAsyncController() {

    /**
     * Milliseconds between now-playing requests: 10000 gives one request every ten seconds.
     */
    private const val NOW_PLAYING_INTERVAL = 10000L

    private var player: SimpleExoPlayer? = null
    private var requestQueue: RequestQueue? = null
    private var nowPlayingUrl: String? = null
    private val handler = Handler(Looper.getMainLooper())

    var isStreaming = false
        private set

    val streamingMedia = StreamingMedia()

    private val nowPlayingPoll = object : Runnable {
        override fun run() {
            requestQueue?.add(JsonObjectRequest(Request.Method.GET, nowPlayingUrl, null, Response.Listener { json ->
                if (isStreaming) {
                    // The copy is compared after the update, so listeners are notified only when a
                    // reply changed the song data, not on every poll.
                    val previous = streamingMedia.copy()
                    streamingMedia.updateWithJson(json)
                    if (streamingMedia != previous) {
                        notifyListeners()
                    }
                }
            }, Response.ErrorListener { }))
            // The next poll is scheduled at once, before the reply arrives, so a slow or failed
            // request neither delays nor stops the polling.
            handler.postDelayed(this, NOW_PLAYING_INTERVAL)
        }
    }

    fun setupExoPlayer(context: Context) {
        // Guarded on the player, so later calls with other contexts keep the first queue and URL.
        if (player == null) {
            player = SimpleExoPlayer.Builder(context.applicationContext).build()
            requestQueue = SalamRestAPI.getInstance(context).requestQueue
            nowPlayingUrl = context.getString(R.string.radio_now_playing_url)
        }
    }

    fun startPlaying(context: Context) {
        setupExoPlayer(context)
        player?.run {
            setMediaItem(MediaItem.fromUri(context.getString(R.string.radio_stream_url)))
            prepare()
            play()
        }
        isStreaming = true
        // Removing any pending poll first keeps a single chain running when startPlaying is called
        // again while already streaming.
        handler.removeCallbacks(nowPlayingPoll)
        handler.post(nowPlayingPoll)
        notifyListeners()
    }

    fun stopPlaying() {
        player?.stop()
        isStreaming = false
        // Stops future polls; a reply already in flight is dropped by the isStreaming check in the
        // listener.
        handler.removeCallbacks(nowPlayingPoll)
        notifyListeners()
    }
}
