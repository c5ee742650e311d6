/*
 * Holds board size, first player and a preset move string, defaulting to a 5 by 7 board.
 * readConfig parses a raw text resource of key: value lines into a map, and the map constructor
 * turns that map into a config. loadFromResource copies the result over this instance only when
 * reading succeeded, so any failure leaves the current values untouched.
 */
package io.renbefen.dbandroid.model

import io.renbefen.dbandroid.DnBApp
import io.renbefen.dbandroid.DnBUtils
import io.renbefen.dbandroid.R

data class BoardConfig(var xLen: Int = 5,
                       var yLen: Int = 7) {
    var initPlayer: Player = Player.Human
    var initMoves: String = ""

    constructor(cmap: Map<String, String>) : this() {
        xLen = cmap["x"]?.toInt() ?: xLen
        yLen = cmap["y"]?.toInt() ?: yLen
        initPlayer = Player[cmap["player"]]
        initMoves = cmap["moves"] ?: ""
    }

    private fun readConfig(resID: Int): BoardConfig? {
        var cfg: BoardConfig? = null
        try {
            val res = DnBApp.context.resources
            DnBUtils.d("Reading config resource " + res.getResourceName(resID))

            // Parse "key: value" lines, skipping blank lines and '#' comments
            val cmap = res.openRawResource(resID).bufferedReader().use {
                it.readText().lines()
                        .map { it.trim() }
                        .filterNot { it.isBlank() || it.startsWith("#") }
                        .map { it.split(":") }
                        .map { it[0].trim().toLowerCase() to it[1].trim() }
                        .toMap()
            }
            cfg = BoardConfig(cmap) // update the configuration
            DnBUtils.d("Board configuration loaded from file $cmap")
        } catch (e: java.lang.Exception) {
            DnBUtils.d("Error loading board configuration", e)
        }
        return cfg
    }

    fun loadFromResource() {
        val config = readConfig(R.raw.game)
        if (config != null) {
            xLen = config.xLen
            yLen = config.yLen
            initPlayer = config.initPlayer
            initMoves = config.initMoves
        }
    }
}
