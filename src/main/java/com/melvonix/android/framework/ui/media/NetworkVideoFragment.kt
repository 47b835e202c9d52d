/*
 * Plays a video from a URL in a VideoView. Two modes are chosen by an argument. With media
 * controls, the play button and tint are hidden, playback starts as soon as the video is prepared,
 * and the controller reappears when it ends. Without them, the play button only reports the URL to
 * the listener and leaves playback to the host. The listener is not stored in arguments, so the
 * host has to set it after each creation.
 */
package com.melvonix.android.framework.ui.media

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.R
import kotlinx.android.synthetic.main.aaf__fragment_network_video.*
import java.io.Serializable

class NetworkVideoFragment : BaseFragment() {
    /**
     * Without arguments the URL stays null and media controls stay off.
     */
    private var videoUrl: String? = null
    private var hasMediaControls = false

    var listener: OnVideoListener? = null

    /**
     * Serializable so a listener can be passed in intent extras; the empty default bodies let an
     * implementer override only one callback.
     */
    interface OnVideoListener : Serializable {
        fun onVideoFinishedPlaying() {}
        fun onVideoSelectedToPlay(videoUrl: String?) {}
    }

    companion object {
        private const val ARG_VIDEO_URL = "videoUrl"
        private const val ARG_MEDIA_CONTROLS = "controls"

        fun newInstance(videoUrl: String, hasMediaControls: Boolean): NetworkVideoFragment =
                NetworkVideoFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_VIDEO_URL, videoUrl)
                        putBoolean(ARG_MEDIA_CONTROLS, hasMediaControls)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            videoUrl = getString(ARG_VIDEO_URL)
            hasMediaControls = getBoolean(ARG_MEDIA_CONTROLS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.aaf__fragment_network_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup the video
        video_view.apply {
            setVideoURI(Uri.parse(videoUrl))
            // Moves 100 ms into the video before any playback starts.
            seekTo(100)
            // In controls mode this listener is replaced by the one set further down, which also
            // shows the controller.
            setOnCompletionListener {
                listener?.onVideoFinishedPlaying()
            }
        }

        // Setup the media controls (optional)
        if (hasMediaControls) {
            play_button.visibility = View.GONE
            video_tint.visibility = View.GONE
            video_view.apply {
                setOnPreparedListener { mp ->
                    mp.start()
                }
                val mediaController = MediaController(this@NetworkVideoFragment.context)
                // The controller is positioned relative to the video view.
                mediaController.setAnchorView(this)
                setMediaController(mediaController)
                setOnCompletionListener {
                    listener?.onVideoFinishedPlaying()
                    mediaController.show()
                }
            }
        } else {
            play_button.setOnClickListener {
                listener?.onVideoSelectedToPlay(videoUrl)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume jumps back to 100 ms, so the position reached before a pause is not kept.
        video_view.seekTo(100)
    }
}
