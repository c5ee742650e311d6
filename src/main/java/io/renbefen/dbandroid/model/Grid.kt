/*
 * Builds a board of xLen by yLen cells plus the corners between them, then creates edges and links
 * each one to its two end corners and to the one or two cells it borders. Horizontal edges take
 * the first IDs, row by row, and vertical edges follow column by column, so an edge ID is also its
 * index in edge.
 */
package io.renbefen.dbandroid.model

data class Grid(val xLen: Int, val yLen: Int) {

    val cell = arrayListOf<Cell>()
    val edge = arrayListOf<Edge>()
    val corner = arrayListOf<Corner>()
    var numHorizontalEdges = xLen * (yLen + 1)
    var numVerticalEdges = (xLen + 1) * yLen
    var closedCells = 0
    var cellsHuman = 0
    var cellsComputer = 0
    val maxStars = 3

    init {
        createCells()
        createCorners()

        var edgeID = 0
        var cornerID = 0
        var cellX = 0
        var cellY = 0

        // Associate horizontal edges with Cells and Corners
        (0..yLen).forEach {
            (0..(xLen - 1)).forEach {
                val newEdge = Edge(edgeID)
                newEdge.associateCorners(listOf(corner[cornerID], corner[cornerID + 1]))
                // Every row except the last has a cell below it; with xLen=2, yLen=1 there are 4
                // horizontal edges, and IDs 0 and 1 bound cells (0,0) and (1,0) from above.
                if (edgeID < numHorizontalEdges - xLen) {
                    val newCell = getCell(cellX, cellY)
                    newEdge.associateCell(newCell, Cell.Pos.TopOrLeft, Orientation.Horizontal)
                }
                // Every row except the first has a cell above it, at cellY-1.
                if (edgeID >= xLen) {
                    val newCell = getCell(cellX, cellY - 1)
                    newEdge.associateCell(newCell, Cell.Pos.BottomOrRight, Orientation.Horizontal)
                }
                edge.add(newEdge)

                edgeID++
                cornerID++
                cellX++
            }
            cornerID++ // skip an extra corner
            cellX = 0
            cellY++
        }

        // Associate vertical edges with Cells and Corners
        cellX = 0
        cellY = 0
        (0..xLen).forEach {
            var cornerID = it
            (0..(yLen - 1)).forEach {
                val newEdge = Edge(edgeID)
                // The corner directly below is one full corner row, xLen+1, further on.
                newEdge.associateCorners(listOf(corner[cornerID], corner[cornerID + xLen + 1]))

                val tempId = edgeID - numHorizontalEdges // use edgeID within vertical edges range
                // Only the last column, where tempId reaches numVerticalEdges-yLen, has no cell to
                // its right.
                if (tempId < numVerticalEdges - yLen) {
                    val newCell = getCell(cellX, cellY)
                    newEdge.associateCell(newCell, Cell.Pos.TopOrLeft, Orientation.Vertical)
                }
                // Every column except the first borders the cell to its left.
                if (tempId >= yLen) {
                    val newCell = getCell(cellX - 1, cellY)
                    newEdge.associateCell(newCell, Cell.Pos.BottomOrRight, Orientation.Vertical)
                }
                edge.add(newEdge)

                edgeID++
                cornerID += xLen + 1
                cellY++
            }
            cellY = 0
            cellX++
        }
    }

    /**
     * Cells are added column by column, so the id x*yLen+y also equals the list index.
     */
    private fun createCells() {
        (0..(xLen - 1)).forEach { x ->
            (0..(yLen - 1)).forEach { y ->
                // x * yLen + y ensures unique && also sorted in [(x,y)]
                cell.add(Cell(x * yLen + y, x, y))
            }
        }
    }

    private fun createCorners() {
        (0..yLen).forEach { y ->
            (0..xLen).forEach { x ->
                corner.add(Corner(x + y * (xLen + 1)))
            }
        }
    }

    /**
     * Linear search; first() throws if no cell has these coordinates.
     */
    fun getCell(x: Int, y: Int) = cell.filter { it.x == x && it.y == y }.first()
    fun getEdge(edgeID: Int) = edge[edgeID]
    fun getCorner(cornerID: Int) = corner[cornerID]
    fun incClosedCells() { closedCells++ }
    fun getTotalCells() = xLen * yLen
    fun getOpenCells() = getTotalCells() - closedCells
    fun isGameOver() = getTotalCells() == closedCells

    fun playMoves(moves: String) {
        // Each space-separated token drops its first character, and the rest must parse as an edge
        // ID or toInt throws.
        val edgeIDs = moves.split(" ").map { it.substring(1).toInt() }
        // Edges are reached through their cells, so an edge shared by two cells is closed twice.
        cell.flatMap { it.assocEdge.asList() }.forEach {
            if (edgeIDs.contains(it?.id))
                it?.close()
        } // endforEach
    }
}
