/*
 * Holds one game session: the board size, the AI, the current player, a move log and the grid.
 * initialize builds the grid, so the scores, makeAMove and isOver fail with a null pointer before
 * it runs. The persisted first player alternates after each completed game. Each log entry is "h"
 * or "c" followed by an edge id, and undo works on that log.
 */
package io.renbefen.dbandroid.model

import io.renbefen.dbandroid.Persistence
import io.renbefen.dbandroid.ai.AI

class Game(
        var ai: AI = AI(),
        var boardCfg: BoardConfig = BoardConfig(),
        var curPlayer: Player = Player.Computer,
        var inProgress: Boolean = false,
        var log: MutableList<String> = arrayListOf()
) {
    enum class Status {
        Incomplete, Complete
    }

    var grid: Grid? = null


    /**
     * level is stored on the AI through the level property.
     */
    constructor(xLen: Int = 5, yLen: Int = 7, level: AI.Level): this() {
        this.level = level
        this.boardCfg.xLen = xLen
        this.boardCfg.yLen = yLen
    }

    var level: AI.Level
        get() = ai.level
        set(nLevel) { ai.level = nLevel }

    var scoreHuman: Int
        get() = grid!!.cellsHuman
        set(nValue) { grid!!.cellsHuman = nValue }
    var scoreComputer: Int
        get() = grid!!.cellsComputer
        set(nValue) { grid!!.cellsComputer = nValue  }

    fun incrScoreHuman() {
        scoreHuman++
    }

    fun incrScoreComputer() {
        scoreComputer++
    }

    fun initialize(level: AI.Level? = null, initPlayer: Player? = null) {

        val savedInitPlayer = Player.values()[Persistence.loadFirstPlayerID()].let {
            if (it == Player.None) Player.Computer
            else it
        }

        val lastGameStatus = Persistence.loadLastGameStatus()

        boardCfg.initPlayer = savedInitPlayer.let {
            if (it != Player.None && lastGameStatus != Status.Complete.ordinal) it
            else {
                if (savedInitPlayer != Player.Human) Player.Human
                else Player.Computer
            }
        }

        Persistence.saveFirstPlayerID(boardCfg.initPlayer.ordinal)
        // The new game is saved as incomplete, so a restart before it finishes keeps the same
        // first player.
        Persistence.saveLastGameStatus(Status.Incomplete.ordinal)

        // This override is applied after the save, so it is not persisted.
        if (initPlayer != null) boardCfg.initPlayer = initPlayer

        if (level != null) ai.level = level

        curPlayer = boardCfg.initPlayer
        inProgress = false
        log.clear()

        grid = Grid(boardCfg.xLen, boardCfg.yLen)
    }

    fun makeAMove() = ai.makeAMove(grid!!)

    fun undoMove(): Boolean {
        var moveWasUndone = false
        // With log [h3, c5, h7, c9], the last human entry is at index 2, so the log becomes [h3,
        // c5]. The latest human move and everything after it are dropped.
        log.indices.reversed().firstOrNull { log[it].startsWith("h") }?.let {
            log = log.subList(0, it)
            moveWasUndone = true
        }
        return moveWasUndone
    }

    fun hasMovesToUndo() = log.indices.firstOrNull { log[it].startsWith("h") }?.let { return true } ?: false

    fun recordMove(player: Player, edge: Int) {
        if (player == Player.Human) {
            log.add("h$edge")
            // Only a human move sets inProgress; a computer move leaves it unchanged.
            inProgress = true
        }
        else if (player == Player.Computer)
            log.add("c$edge")
    }

    fun isOver(): Boolean {
        // Saving Complete makes the next initialize switch the first player.
        val status = grid!!.isGameOver()
        if (status)
            markComplete()
        return status
    }

    fun markComplete() {
        Persistence.saveLastGameStatus(Status.Complete.ordinal)
    }

    fun setPlayer(player: Player) {
        curPlayer = player
    }

    fun turnAIOff() {
        ai.turnOff()
    }

    fun turnAIOn() {
        ai.turnOn()
    }

}
