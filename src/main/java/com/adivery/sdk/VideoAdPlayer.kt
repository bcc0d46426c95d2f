/*
 * Plays a cached video ad full screen inside a host activity, with a skip button, mute control,
 * progress bar and an action panel showing the advertiser, a subtitle and a call-to-action.
 * onCreate inflates the layout and binds the player and the panel. After that, a 50 ms progress
 * tick drives close-button visibility and the impression and quartile events, and near the end it
 * schedules completion. Completion, error, skip and back press all lead to endVideo, which records
 * the end state in the ad config once and then closes. onPause and onResume stop and restart the
 * tick and keep the playback position, and on API 26 and up audio focus follows the mute state.
 */
package com.adivery.sdk

import com.adivery.sdk.SdkUtils.dpToPx
import com.adivery.sdk.SdkUtils.openLandingUrls
import com.adivery.sdk.SdkUtils.openUrl
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import com.adivery.sdk.networks.adivery.VideoProgress

import java.io.IOException

import org.json.JSONException

@SuppressLint("SetTextI18n")
open class VideoAdPlayer(private val activity: Activity, private val adObject: AdObject<out FullScreenAdCallback>) : AdActivityBase() {
    /**
     * Forwards named tracking events from the config's events object. This queue receives
     * impression, quartiles, complete and skip, while clicks go to adObject.events instead.
     */
    private val events = EventQueue(adObject.config.optJSONObject("events"))

    /**
     * Seconds of playback before the close button appears and back press can skip; when the key is
     * absent it is 0, so the button shows on the first tick.
     */
    private val skipOffset = adObject.config.optInt("skip_offset", 0)

    /**
     * Set only by endVideo. Completion can arrive both from the completion listener and from the
     * scheduled runnable, and this flag lets just one of them act.
     */
    private var videoEnded = false

    /**
     * Assigned in the prepared listener; a setMute call before that throws inside its try and is
     * only logged.
     */
    private lateinit var mediaPlayer: MediaPlayer

    lateinit var videoView: VideoView

    private var progressView: VideoProgress? = null

    lateinit var closeButton: View

    private var typeface: Typeface? = null

    private var muteController: MuteButton? = null

    /**
     * Position in milliseconds, saved by onPause and restored by onResume.
     */
    private var savedPosition = 0

    /**
     * Built in bindVideoPlayer on API 26 and up, or lazily in setMute when unmuting.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    override fun onResume() {
        // Guarded because onCreate may have failed before the player was bound.
        if (::videoView.isInitialized) {
            videoView.resume()
            videoView.seekTo(savedPosition)
        }
        scheduleProgressUpdate()
    }

    /**
     * Decodes the cached icon and rounds its corners by 4 dp; returns null when the icon is not in
     * the cache.
     */
    private fun loadIcon(): Drawable? {
        val stream = FileCache.getStream(adObject.mediaUrls.optString("icon"))
        if (stream == null) {
            AdLogger.logDebug("input stream is null")
            return null
        }
        AdLogger.logDebug("loading bitmap")
        val image = BitmapFactory.decodeStream(stream)
        try {
            stream.close()
        } catch (e: IOException) {
            // a failed close does not affect the decoded image
        }
        val roundedImage = RoundedDrawable(activity.resources, image)
        roundedImage.cornerRadius = dpToPx(4f, activity)
        return roundedImage
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun isMuted(): Boolean {
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.isStreamMute(AudioManager.STREAM_MUSIC)
        } else {
            false
        }
    }

    // Updates the close button, quartile events and progress bar while the video plays
    private val progressRunnable: Runnable = object : Runnable {
        // Starts at -1, so the first tick with any progress counts as crossing 0 % and fires the
        // impression.
        private var lastPercent = -1f

        override fun run() {
            if (!::videoView.isInitialized) {
                return
            }
            // Converted to float seconds so that the percent comparisons keep fractions.
            val position = videoView.currentPosition / 1000f
            val length = videoView.duration / 1000f

            // For example, with skip_offset 5 the button is invisible at 4.9 s and visible at 5.0
            // s.
            closeButton.visibility = if (position >= skipOffset) View.VISIBLE else View.INVISIBLE

            // At 7.5 s of 30 s this gives exactly 25.0, which does not pass the > 25 check, so
            // firstQuartile fires on the first tick that lands above 25.
            val currentPercent = position * 100 / length
            // Each threshold fires only on the tick where lastPercent was at or below it and the
            // current percent is above it, so it fires once per crossing.
            if (lastPercent <= 0 && currentPercent > 0) {
                adObject.callback!!.onAdShown()
                events.forwardEvents("impression")
            }
            if (lastPercent <= 25 && currentPercent > 25) {
                events.forwardEvents("firstQuartile")
            }
            if (lastPercent <= 50 && currentPercent > 50) {
                events.forwardEvents("midpoint")
            }
            if (lastPercent <= 75 && currentPercent > 75) {
                events.forwardEvents("thirdQuartile")
            }
            progressView!!.setProgress(currentPercent)
            // The tick re-posts itself every 50 ms until progress reaches 100 %.
            if (currentPercent < 100) {
                scheduleProgressUpdate()
            }

            // Within the final second, completion is scheduled for when the video should end, for
            // example 29.6 s of 30 s gives 400 ms. Several ticks may schedule it, but the
            // videoEnded checks let only the first one act.
            val remainingTime = length - position
            if (remainingTime > 0 && remainingTime <= 1) {
                AdLogger.logDebug("posting video finished $videoEnded")
                scheduleCompletion(remainingTime)
            }
            lastPercent = currentPercent
        }
    }

    /**
     * Posted on the progress view, so nothing is scheduled if that view was not found. In this
     * class it is called from onResume and from the tick itself.
     */
    fun scheduleProgressUpdate() {
        progressView?.postDelayed(progressRunnable, 50)
    }

    private fun onVideoComplete() {
        // Without this check a second completion would forward another complete event, because
        // endVideo checks videoEnded only after that event is sent.
        if (videoEnded) {
            return
        }
        events.forwardEvents("complete")
        endVideo(VideoEndState.REWARDED)
    }

    private fun onVideoError() {
        // Impression is forwarded before endVideo checks videoEnded, so it is sent even when the
        // video has already ended.
        events.forwardEvents("impression")
        endVideo(VideoEndState.ERROR)
    }

    protected fun onSkipClicked() {
        onSkipped()
    }

    protected fun onSkipped() {
        // As with errors, skip is forwarded before the videoEnded check in endVideo.
        events.forwardEvents("skip")
        endVideo(VideoEndState.SKIPPED)
    }

    /**
     * Kept as a single instance so that onPause can remove it; repeated scheduling posts this same
     * runnable.
     */
    private val completionRunnable = Runnable { onVideoComplete() }

    private fun scheduleCompletion(time: Float) {
        // Converts seconds to milliseconds, so 0.4 becomes 400 ms.
        videoView.postDelayed(completionRunnable, (time * 1000).toLong())
    }

    override fun onCreate() {
        // Any failure while inflating or binding ends the ad as skipped and closes it, rather than
        // leaving a half-built player.
        try {
            val view = LayoutInflater.from(activity).inflate(R.layout.adivery_video_player, null)
            activity.setContentView(view)
            // Loaded before bindActionPanel, which applies it to the panel texts.
            typeface = Typeface.createFromAsset(activity.assets, "adivery_dana_normal.ttf")
            bindVideoPlayer(view)
            progressView = view.findViewById(R.id.adivery_video_progress)
            closeButton = view.findViewById<View>(R.id.adivery_close_button)!!
            closeButton.setOnClickListener { onSkipClicked() }
            view.findViewById<View>(R.id.adivery_logo)!!.setOnClickListener {
                openUrl(activity, "https://sdk-vendor.example/?ref=sdk")
            }
            bindActionPanel(view)
        } catch (e: Exception) {
            endVideo(VideoEndState.SKIPPED)
            AdLogger.logWtf("cannot init video ad", e)
        }
    }

    private fun bindVideoPlayer(view: View) {
        // Found through the activity, which works because setContentView has already installed
        // this layout.
        videoView = activity.findViewById<VideoView>(R.id.adivery_video_player)!!
        val muteButton = view.findViewById<ImageView>(R.id.adivery_mute_button)!!
        // Kept hidden until the player is prepared, since setMute needs mediaPlayer.
        muteButton.visibility = View.GONE
        videoView.setOnPreparedListener { mp ->
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            mp.isLooping = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val playbackParams = PlaybackParams()
                playbackParams.speed = 1f
                mp.playbackParams = playbackParams
            }
            // Stored before setMute, which uses it.
            mediaPlayer = mp
            mp.start()
            muteButton.visibility = View.VISIBLE
            // A re-prepare after resume keeps the user's choice rather than the system volume's.
            val muted = muteController?.muted ?: isMuted()
            setMute(muted)
            // A new controller is made on each prepare, starting from the current mute state.
            muteController = MuteButton(muteButton, muted) { setMute(it) }
        }
        videoView.setOnCompletionListener { onVideoComplete() }
        // Returning true marks the error as handled, so VideoView does not also call the
        // completion listener.
        videoView.setOnErrorListener { _, what, extra ->
            onVideoError(); AdLogger.logDebug("video show failed $what $extra"); true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The request is kept so that setMute can abandon it when muting; the view takes no
            // focus of its own, so muting leaves none held.
            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build()
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        }
        // Only a locally cached file is played. When none is cached, the ad ends at once as an
        // error.
        val video = FileCache.getCachedPath(adObject.mediaUrls.optString("video"))
        if (video != null) {
            videoView.setVideoPath(video)
        } else {
            AdLogger.logDebug("Video path is null")
            onVideoError()
        }
    }

    private fun endVideo(state: VideoEndState) {
        // Only the first call acts. It stores the state's name, such as REWARDED, under
        // video_status in adObject.config and then closes. If put throws, the activity is finished
        // directly instead.
        AdLogger.logDebug("post role $state")
        if (videoEnded) {
            return
        }
        videoEnded = true
        try {
            adObject.config.put("video_status", state.toString())
            close()
        } catch (e: JSONException) {
            activity.finish()
        }

    }

    /**
     * A missing call_to_action, advertiser or headline makes getString throw, and the catch then
     * hides the whole panel.
     */
    private fun bindActionPanel(view: View) {
        val infoPanel = view.findViewById<View>(R.id.adivery_video_action)!!
        try {
            val titleView = infoPanel.findViewById<TextView>(R.id.adivery_video_action_advertiser)!!
            val subtitleView = infoPanel.findViewById<TextView>(R.id.adivery_video_action_subtitle)!!
            val subtitleIconView = infoPanel.findViewById<ImageView>(R.id.adivery_video_action_subtitle_icon)!!
            val ctaButton = infoPanel.findViewById<TextView>(R.id.adivery_video_action_button)!!
            val appIconView = infoPanel.findViewById<ImageView>(R.id.adivery_video_action_icon)!!
            val config = adObject.config
            val cta = config.getString("call_to_action")
            val advertiser = config.getString("advertiser")
            val headline = config.getString("headline")
            val app = config.optJSONObject("app")
            // Stays 0 when no subtitle icon applies, which hides the icon view.
            var imageResourceId = 0
            val subtitle = if (app != null) {
                val ratings = app.optInt("ratings", 0)
                val stars = app.optDouble("stars", 0.0)
                val installs = app.optInt("installs", 0)
                // Stars 4.3 with 800 ratings shows the formatted 4.3 with a star icon. Stars 3.9
                // with 20000 installs shows +20000 with a person icon. Anything else shows the
                // headline.
                when {
                    stars >= 4 && ratings >= 500 -> {
                        imageResourceId = R.drawable.adivery_ic_star
                        SdkUtils.formatNumberWithArabicDigits(stars, 1)
                    }
                    installs >= 10000 -> {
                        imageResourceId = R.drawable.adivery_ic_person
                        "+${SdkUtils.formatNumberWithArabicDigits(installs.toDouble(), 0)}"
                    }
                    else -> {
                        headline
                    }
                }
            } else {
                headline
            }
            if (imageResourceId > 0) {
                subtitleIconView.setImageResource(imageResourceId)
                subtitleIconView.visibility = View.VISIBLE
            } else {
                subtitleIconView.visibility = View.GONE
            }
            ctaButton.text = cta
            ctaButton.typeface = typeface
            titleView.text = advertiser
            titleView.typeface = typeface
            subtitleView.text = subtitle
            subtitleView.typeface = typeface
            // Each tap forwards click and then opens either the config's android_intents or the
            // default landing page, used when that list is missing or empty. After that it
            // notifies the callback.
            ctaButton.setOnClickListener {
                adObject.events.forwardEvents("click")
                val intents = adObject.config.optJSONArray("android_intents")
                if (intents == null || intents.length() == 0) {
                    adObject.intentLauncher.openLandingPage(activity)
                } else {
                    AdLogger.logDebug(intents.toString())
                    openLandingUrls(activity, intents.toString())
                }
                adObject.callback!!.onAdClicked()
            }
            // A missing icon hides the icon view rather than leaving it blank.
            val icon = loadIcon()
            if (icon != null) {
                appIconView.setImageDrawable(icon)
            } else {
                appIconView.visibility = View.GONE
            }
        } catch (e: JSONException) {
            infoPanel.visibility = View.GONE;
        }
    }

    override fun onBackPressed() {
        // Does nothing if onCreate never bound the button, and skips only once the button is
        // showing, that is after skip_offset.
        if (!::closeButton.isInitialized)
            return

        if (closeButton.visibility == View.VISIBLE) {
            onSkipClicked()
        }
    }

    override fun onDestroy() {
        // The focus that unmuting requested is given back when the ad ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ::videoView.isInitialized) {
            val audioManager = videoView.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        }
    }

    override fun onPause() {
        // Stops progress ticks and a scheduled completion while paused. onResume restarts the
        // ticks, which schedule the completion again.
        progressView!!.removeCallbacks(progressRunnable)
        if (::videoView.isInitialized) {
            videoView.removeCallbacks(completionRunnable)
            // Saved before suspend, which releases the player, so onResume can seek back to this
            // position.
            savedPosition = videoView.currentPosition
            videoView.suspend()
        }
    }

    /**
     * Muting zeroes the volume and gives up the focus request. Unmuting restores full volume and
     * requests transient focus, building the request if it is absent. Errors, including a player
     * that is not yet prepared, are logged and ignored.
     */
    private fun setMute(mute: Boolean) {
        try {
            if (mute) {
                mediaPlayer.setVolume(0f, 0f)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val audioManager = videoView.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
                }
            } else {
                mediaPlayer.setVolume(1f, 1f)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioFocusRequest = audioFocusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build()
                    val audioManager = videoView.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    audioFocusRequest?.let { audioManager.requestAudioFocus(it) }
                }
            }
        } catch (e: Exception) {
            AdLogger.logDebug("Cannot update mute state", e)
        }
    }

    /**
     * The state's name is what endVideo writes to video_status.
     */
    enum class VideoEndState {
        SKIPPED, REWARDED, ERROR
    }
}
