/*
 * An edge between up to two cells, with links in both directions to its cells and corners: each
 * associate call also registers this edge on the other object. Each cell counts its closed edges,
 * and closing or opening this edge updates those counts once per state change. makeMove and
 * unmakeMove are aliases for close and open, and score rates the edge from its cells' counts.
 */
package io.renbefen.dbandroid.model

data class Edge(val id: Int) {
    var closed = false

    val assocCell = arrayOfNulls<Cell>(2)

    val assocCorner = arrayListOf<Corner>()

    fun associateCell(cell: Cell, cellPos: Cell.Pos, orien: Orientation) {
        // The slot index is the position's ordinal; the cell's side comes from both the position
        // and the orientation.
        assocCell[cellPos.ordinal] = cell
        if (cellPos == Cell.Pos.TopOrLeft) {
            cell.associateEdge(this, if (orien == Orientation.Horizontal) Edge.Pos.Top else Edge.Pos.Left)
        } else if (cellPos == Cell.Pos.BottomOrRight) {
            cell.associateEdge(this, if (orien == Orientation.Horizontal) Edge.Pos.Bottom else Edge.Pos.Right)
        }
    }

    fun associateCorner(corner: Corner) {
        assocCorner.add(corner)
        corner.associateEdge(this)
    }

    fun getAssocCorner(index: Int): Corner = assocCorner[index]

    fun associateCorners(corners: List<Corner>) {
        corners.forEach { associateCorner(it) }
    }
    fun close() {
        // The guard stops a repeated close from counting the same edge twice; open mirrors this.
        if (!closed) {
            closed = true
            assocCell.forEach {
                it?.let {
                    it.closedEdges = it.closedEdges + 1
                }
            }
        }
    }

    fun open() {
        if (closed) {
            closed = false
            assocCell.forEach {
                it?.let {
                    it.closedEdges = it.closedEdges - 1
                }
            }
        }
    }
    fun makeMove() = close()
    fun unmakeMove() = open()

    // Rates the edge by the highest number of closed edges among its adjacent cells
    val score: Int get() {
        // If the cells have 1 and 3 closed edges, the max is 3 and the score is 4. If there are no
        // cells, the max is null and the score is 1.
        val nc = assocCell.filterNotNull().map { it.closedEdges }.maxOrNull()

        return when (nc) {
            0 -> 3
            1 -> 2
            2 -> 1
            3 -> 4
            else -> 1
        }
    }

    enum class Pos {
        Top, Bottom, Left, Right
    }

    companion object {
        @JvmField
        val count = Pos.values().size
    }
}
