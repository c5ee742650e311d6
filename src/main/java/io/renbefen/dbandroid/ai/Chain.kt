/*
 * Models a chain of cells with a type whose enum order drives merging, plus list helpers that pick
 * chains by type. The scorable helpers treat half-closed and full-closed chains together, summing
 * their lengths or finding the longest or shortest, and the latter two return null when no such
 * chain exists.
 */
package io.renbefen.dbandroid.ai

import android.os.Debug
import io.renbefen.dbandroid.ai.Chain.Type
import io.renbefen.dbandroid.model.Cell
import java.util.Random

data class Chain(var cells: ArrayList<Cell> = arrayListOf(), var type: Type = Type.FullOpen) {

    val len get() = cells.size

    /**
     * The type changes only when the other chain's type ranks at least as high: HalfClosed plus
     * HalfClosed gives FullClosed, FullOpen plus HalfClosed gives HalfClosed, and HalfClosed plus
     * FullOpen stays HalfClosed.
     */
    fun append(nc: Chain){
        cells.addAll(nc.cells)
        if (nc.type.ordinal >= type.ordinal){
            type = if (type == Type.HalfClosed)
                Type.FullClosed
            else nc.type
        }
    }

    // True when the four cells, sorted by id, link up through their neighbours into a closed square
    val isSquareChain get(): Boolean {
        if (cells.size != 4) return false
        // Sorting a copy leaves the chain's own cell order untouched.
        val it = ArrayList(cells).sortedBy { it.id }
        val first = it[0]
        val second = it[1]
        val third = it[2]
        val fourth = it[3]
        return first.rightCell == third && third.downCell == fourth && fourth.leftCell == second && second.upCell == first
    }

    fun print(){
        println("Chain(Len: ${cells.size}, Type: $type, Cells: ${cells.map { it.id }.joinToString("->")})")
    }

    enum class Type{
        FullOpen,
        HalfClosed,
        FullClosed
    }
}

fun ArrayList<Chain>.fullOpen(): List<Chain> = filter { it.type == Type.FullOpen }.toMutableList()
fun ArrayList<Chain>.halfClosed(): List<Chain> = filter { it.type == Type.HalfClosed }.toMutableList()
fun ArrayList<Chain>.fullClosed(): List<Chain> = filter { it.type == Type.FullClosed }.toMutableList()

/**
 * A list holding a HalfClosed chain of 3 and a FullClosed chain of 2 gives 5; FullOpen chains
 * never count.
 */
fun ArrayList<Chain>.maxScorable(): Int = (halfClosed() + fullClosed()).sumBy { it.len }
fun ArrayList<Chain>.longestScorable(): Chain? = (halfClosed() + fullClosed()).maxBy { it.len }
fun ArrayList<Chain>.shortestScorable(): Chain? = (halfClosed() + fullClosed()).minBy { it.len }
fun ArrayList<Chain>.shortestFullOpen(): Chain? = fullOpen().minBy { it.len }

val ArrayList<Chain>.squareChains get(): Int = count { it.isSquareChain }

// Fisher-Yates shuffle on a copy of the list
private fun <T> List<T>.shuffle(): List<T> {
    val rand = Random()
    val list = ArrayList(this)
    for (i in list.size - 1 downTo 1) {
        val j = rand.nextInt(i + 1)
        val temp = list[i]
        list[i] = list[j]
        list[j] = temp
    }
    return list
}

/**
 * Prints nothing unless a debugger is attached; entries are numbered from 1.
 */
fun ArrayList<Chain>.printChains() {
    if (Debug.isDebuggerConnected()) {
        forEachIndexed { index, chain ->
            print("${index + 1}) ")
            chain.print()
        }
    }
}
