/*
 * Counts wins, draws and losses per AI level in a list indexed by the level's ordinal, and saves
 * the whole object through Persistence after each increment. Java serialization restores it, and
 * readObject pads the list when more levels exist than were saved.
 */
package io.renbefen.dbandroid.model

import io.renbefen.dbandroid.DnBUtils
import io.renbefen.dbandroid.Persistence
import io.renbefen.dbandroid.ai.AI
import java.io.IOException
import java.io.ObjectInputStream
import java.io.Serializable

class Stats : Serializable {
    companion object { val serialVersionUID = 1L }

    /**
     * One Counts per AI.Level, so lookups by ordinal stay in range.
     */
    private val level = arrayListOf<Counts>()
    init {
        AI.Level.values().indices.forEach { level.add(Counts()) }
    }

    fun incrementWins(level: AI.Level) { this.level[level.ordinal].wins++ ; Persistence.saveStats(this) }
    fun incrementDraws(level: AI.Level) { this.level[level.ordinal].draws++ ; Persistence.saveStats(this) }
    fun incrementLosses(level: AI.Level) { this.level[level.ordinal].losses++ ; Persistence.saveStats(this) }
    fun getWins(level: AI.Level) = this.level[level.ordinal].wins
    fun getDraws(level: AI.Level) = this.level[level.ordinal].draws
    fun getLosses(level: AI.Level) = this.level[level.ordinal].losses

    /**
     * Sums all three counts over every level.
     */
    fun getGamesPlayed(): Int {
        return AI.Level.values().run {
            sumBy { level[it.ordinal].wins } +
            sumBy { level[it.ordinal].losses } +
            sumBy { level[it.ordinal].draws }
        }
    }

    override fun toString() = level.toString()

    // need to add new stats to existing stats when no. of AI Levels increases
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(ins: ObjectInputStream) {
        // The default fields must be read before level.size can be compared; for example, 3 saved
        // entries with a count of 4 appends one Counts, while fewer levels remove nothing.
        ins.defaultReadObject()
        (AI.Level.count - level.size).let { newLevels ->
            if(newLevels > 0)
            {
                DnBUtils.d("$newLevels new AI level(s) added. Adding new stat counts.")
                (1..newLevels).forEach { level.add(Counts()) }
            }
        }
    }
}
