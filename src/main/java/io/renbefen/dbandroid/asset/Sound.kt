/*
 * Plays short game sound effects from the sounds asset folder, with one MediaPlayer per effect,
 * each created and prepared on its first play. play checks mute first, so while muted no player is
 * ever built or started.
 */
package io.renbefen.dbandroid.asset

import android.content.Context
import android.media.MediaPlayer
import io.renbefen.dbandroid.DnBApp

object Sound {
    val context: Context = DnBApp.context

    enum class Type(val fileName: String) {
        ValidMove("validmove.wav"),
        InValidMove("invalidmove.wav"),
        CaptureCell("capturecell.wav"),
    }

    @JvmStatic
    fun play(soundType: Type) {
        if (!mute) {
            // The when must cover every Type, so a new entry needs its own lazy player and branch
            // here.
            val mPlayer = when(soundType) {
                Type.ValidMove -> vmPlayer
                Type.CaptureCell -> ccPlayer
                Type.InValidMove -> imPlayer
            }
            // Rewinding a sound that is still playing restarts it from the beginning on each call
            // rather than letting the current playback continue.
            if (mPlayer.isPlaying) {
                mPlayer.pause()
                mPlayer.seekTo(0)
            }
            mPlayer.start()
        }
    }

    val vmPlayer by lazy {
        createMPlayer(Type.ValidMove.fileName)
    }

    val ccPlayer by lazy {
        createMPlayer(Type.CaptureCell.fileName)
    }

    val imPlayer by lazy {
        createMPlayer(Type.InValidMove.fileName)
    }

    private fun createMPlayer(soundFile: String): MediaPlayer {
        val afd = context.assets.openFd("sounds/$soundFile")
        val mPlayer = MediaPlayer()
        // The descriptor can be closed once the data source is set.
        afd.use { mPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length) }
        mPlayer.prepare()
        return mPlayer
    }

    @JvmStatic
    var mute = false
}
