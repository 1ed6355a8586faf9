/*
 * Plays one audio source at a time through a single MediaPlayer and reports lifecycle events
 * through nullable listener lambdas. play with an AudioResource resolves a Uri first, fetching one
 * through requestPlayUrl when none is set, and then play with a Uri stops and resets the player
 * and sets the new source. The blocking prepare runs on a new thread; on success the main thread
 * starts playback, fires the start listener and begins position ticks every 20 ms. Pause, stop,
 * reset, completion and release all end those ticks. The player's monitor serialises source
 * changes against a running prepare, and isPreparing rejects a second prepare while one is in
 * progress.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.annotation.WorkerThread
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RecordPlayer {

    var onStartPlayListener: (() -> Unit)? = null
    var onPreparingListener: (() -> Unit)? = null
    var onCompleteListener: (() -> Unit)? = null
    var onStopListener: (() -> Unit)? = null

    /**
     * position is 毫秒
     */
    var playPositionChangeListener: ((Long) -> Unit)? = null

    /**
     * stop clears this, which is why both play overloads set it again after starting.
     */
    var playingAudioResource: AudioResource? = null
        private set

    private val mediaPlayer: MediaPlayer = MediaPlayer()

    /**
     * 是否正在准备中
     */
    @Volatile
    var isPreparing: Boolean = false
        /**
         * Only a change to true fires the listener, and it fires on whichever thread sets the
         * flag, including the prepare thread.
         */
        private set(value) {
            field = value
            if (value) {
                onPreparingListener?.invoke()
            }
        }

    val isPlaying: Boolean
        get() {
            return mediaPlayer.isPlaying
        }

    @Volatile
    private var prepareDisposable: Disposable? = null
    private var positionCheckObservable: Observable<Long>? = null
    private var positionCheckDisposable: Disposable? = null

    init {
        // Natural end of playback fires the complete listener, not the stop listener, and leaves
        // playingAudioResource set.
        mediaPlayer.setOnCompletionListener {
            onCompleteListener?.invoke()
            stopCheckCurrentPosition()
        }
    }

    /**
     * Runs on the subscribing thread and blocks it for the whole prepare. Holding the monitor
     * makes play wait before it changes the source. finally clears the flag even when prepare
     * throws, and Completable.create passes that exception on as an error.
     */
    private fun prepare() = Completable.create { emitter ->
        synchronized(mediaPlayer) {
            if (isPreparing) {
                emitter.onError(IllegalStateException("This Media player is already in preparing progress."))
                return@create
            } else {
                isPreparing = true
            }
            try {
                mediaPlayer.prepare()
            } finally {
                isPreparing = false
            }
        }
        emitter.onComplete()
    }

    private fun startCheckCurrentPosition() {
        // Ticks count from this subscription, not from the player's real position. The 50th tick
        // (value 49) reports 980 ms, and every new start counts from 0 again.
        positionCheckObservable = Observable.interval(20, TimeUnit.MILLISECONDS)
        positionCheckDisposable = positionCheckObservable
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                playPositionChangeListener?.invoke(it * 20)
            }, {
                it.printStackTrace()
            })
    }

    private fun stopCheckCurrentPosition() {
        if (positionCheckDisposable != null && !positionCheckDisposable!!.isDisposed) {
            positionCheckDisposable?.dispose()
        }
    }

    @WorkerThread
    fun play(context: Context, uri: Uri) {
        // Disposing the earlier prepare subscription keeps its success callback from starting the
        // replaced source.
        if (prepareDisposable != null && !prepareDisposable!!.isDisposed) {
            prepareDisposable?.dispose()
        }
        // Waits for a prepare already running on the player.
        synchronized(mediaPlayer) {
            if (isPlaying) {
                stop()
            }
            reset()
            mediaPlayer.setDataSource(context, uri)
        }
        // Start and the listeners run on the main thread, while play itself is meant for a worker
        // thread.
        prepareDisposable = prepare()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    isPreparing = false
                    mediaPlayer.start()
                    onStart()
                },
                {
                    it.printStackTrace()
                    isPreparing = false
                }
            )
    }

    @WorkerThread
    fun play(context: Context, audioResource: AudioResource) {
        playingAudioResource = audioResource
        val uri = audioResource.uri
        if (uri == null) {
            isPreparing = true
            // Until the URL arrives, isPreparing stays true, so the preparing listener fires
            // before any prepare runs. On failure the error is only printed and no listener is
            // told.
            audioResource.requestPlayUrl({
                isPreparing = false
                play(context, it)
                playingAudioResource = audioResource
            }, {
                isPreparing = false
                println(it ?: "防盗链解析失败")
            })
        } else {
            play(context, uri)
            // Set after playing because play stops the current source if one is playing, and that
            // stop clears this field.
            playingAudioResource = audioResource
        }
    }

    private fun onStart() {
        onStartPlayListener?.invoke()
        startCheckCurrentPosition()
    }

    fun pause() {
        mediaPlayer.pause()
        onPause()
    }

    private fun onPause() {
        stopCheckCurrentPosition()
    }

    /**
     * MediaPlayer.stop needs a prepared or started player, so calling this while idle can throw.
     */
    fun stop() {
        mediaPlayer.stop()
        onStop()

    }

    private fun onStop() {
        playingAudioResource = null
        stopCheckCurrentPosition()
        onStopListener?.invoke()
    }

    fun reset() {
        mediaPlayer.reset()
        onReset()
    }

    private fun onReset() {
        stopCheckCurrentPosition()
    }

    /**
     * After MediaPlayer.release this instance cannot play again. The listeners are nulled so
     * callers are no longer reached.
     */
    fun release() {
        mediaPlayer.release()
        onCompleteListener = null
        onPreparingListener = null
        onCompleteListener = null
        onStartPlayListener = null
        onStopListener = null
        onRelease()
    }

    private fun onRelease() {
        stopCheckCurrentPosition()
        // Ends any prepare still pending, so its success callback cannot start the released
        // player.
        if (prepareDisposable != null && !prepareDisposable!!.isDisposed) {
            prepareDisposable?.dispose()
        }
        if (positionCheckDisposable != null && !positionCheckDisposable!!.isDisposed) {
            positionCheckDisposable?.dispose()
        }
    }
}
