// Stand-in for the Tencent LiteAV VOD player com.tencent.rtmp.TXVodPlayer, written from the app's calls
// only (the served SDK's player is native Android-ARM code). It decodes nothing: it keeps the play state
// (prepared / playing / paused / position) on a simulated clip of simulatedDurationMs and fires,
// asynchronously on the main thread, the event codes the app's fragments handle:
// 2013 prepared, 2004 play begin, 2003 first frame, 2005 progress, 2006 end, and a negative code on a bad URL.
package com.tencent.rtmp

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.tencent.rtmp.ui.TXCloudVideoView

class TXVodPlayer(context: Context?) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: ITXVodPlayListener? = null
    private var autoPlay = true

    private var url: String? = null
    private var prepared = false
    private var wantPlay = false
    private var ended = false
    private var firstFrameShown = false
    private var playing = false
    private var positionMs = 0L
    private var playingSince = 0L

    // Bumped by startPlay/stopPlay, so events posted for an earlier clip are dropped.
    private var session = 0

    private val tick = object : Runnable {
        override fun run() {
            if (!playing) return
            val pos = currentPositionMs()
            if (pos >= simulatedDurationMs) {
                positionMs = simulatedDurationMs
                playing = false
                ended = true
                fire(EVT_PLAY_END)
            } else {
                fire(EVT_PLAY_PROGRESS)
                handler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    val isPlaying: Boolean
        get() = playing

    fun setVodListener(listener: ITXVodPlayListener?) {
        this.listener = listener
    }

    fun setConfig(config: TXVodPlayConfig?) {
    }

    fun setPlayerView(view: TXCloudVideoView?) {
    }

    fun setRenderRotation(rotation: Int) {
    }

    fun setRenderMode(mode: Int) {
    }

    /** With auto play off, a started clip only prepares and waits for resume(). */
    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setMute(mute: Boolean) {
    }

    /** Opens [playUrl]; answers 0 when it is accepted, -1 (and a negative event) when it is not. */
    fun startPlay(playUrl: String?): Int {
        reset()
        val current = session
        url = playUrl
        if (playUrl.isNullOrBlank()) {
            handler.post { if (current == session) fire(EVT_ERR_BAD_URL) }
            return -1
        }
        handler.post {
            if (current == session) {
                prepared = true
                fire(EVT_VOD_PLAY_PREPARED)
                if (current == session && (autoPlay || wantPlay) && !playing) beginPlaying()
            }
        }
        return 0
    }

    fun pause() {
        wantPlay = false
        if (!playing) return
        positionMs = currentPositionMs()
        playing = false
        handler.removeCallbacks(tick)
    }

    /** Plays on from the position; after the end it starts over; before prepared it plays once prepared. */
    fun resume() {
        if (url.isNullOrBlank()) return
        if (!prepared) {
            wantPlay = true
            return
        }
        if (playing) return
        if (ended) {
            ended = false
            positionMs = 0
        }
        beginPlaying()
    }

    /** Moves to [seconds] into the clip. */
    fun seek(seconds: Int) {
        val target = (seconds * 1000L).coerceIn(0L, simulatedDurationMs)
        positionMs = target
        ended = false
        if (playing) playingSince = SystemClock.uptimeMillis()
    }

    fun stopPlay(clearLastFrame: Boolean): Int {
        reset()
        url = null
        return 0
    }

    private fun reset() {
        session++
        handler.removeCallbacks(tick)
        prepared = false
        wantPlay = false
        ended = false
        playing = false
        positionMs = 0
        firstFrameShown = false
    }

    private fun beginPlaying() {
        playing = true
        playingSince = SystemClock.uptimeMillis()
        val current = session
        handler.post {
            if (current == session && playing) {
                fire(EVT_PLAY_BEGIN)
                if (!firstFrameShown) {
                    firstFrameShown = true
                    fire(EVT_RCV_FIRST_I_FRAME)
                }
            }
        }
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, PROGRESS_INTERVAL_MS)
    }

    private fun currentPositionMs(): Long =
        if (playing) positionMs + (SystemClock.uptimeMillis() - playingSince) else positionMs

    private fun fire(event: Int) {
        val param = Bundle()
        if (event == EVT_PLAY_PROGRESS || event == EVT_PLAY_END) {
            param.putLong("positionMs", currentPositionMs())
            param.putLong("durationMs", simulatedDurationMs)
        }
        listener?.onPlayEvent(this, event, param)
    }

    companion object {
        private const val EVT_RCV_FIRST_I_FRAME = 2003
        private const val EVT_PLAY_BEGIN = 2004
        private const val EVT_PLAY_PROGRESS = 2005
        private const val EVT_PLAY_END = 2006
        private const val EVT_VOD_PLAY_PREPARED = 2013
        private const val EVT_ERR_BAD_URL = -1
        private const val PROGRESS_INTERVAL_MS = 1000L

        /** Length of the simulated clip every player plays (test hook; 15 s by default). */
        @JvmStatic
        var simulatedDurationMs = 15_000L
    }
}
