package io.renbefen.dbandroid.ai

import io.renbefen.dbandroid.model.Cell

data class Chain(var cells: ArrayList<Cell> = arrayListOf(), var type: Type = Type.FullOpen) {

    val len get() = cells.size

    /**
     * Appends the other chain's cells after these. Type never moves back toward open: HalfClosed
     * joined with HalfClosed or FullClosed becomes FullClosed.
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
        // Sorting by id fixes the corner order the neighbour checks rely on.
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
