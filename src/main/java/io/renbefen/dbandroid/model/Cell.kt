package io.renbefen.dbandroid.model

data class Cell(val id: Int, val x: Int, val y: Int) {
	var closedEdges: Int = 0
	var hasStar = false
	/**
	 * Indexed by Edge.Pos ordinal; a slot stays null until associateEdge fills it.
	 */
	val assocEdge = arrayOfNulls<Edge>(Edge.count)
	var owner: Player = Player.None

	enum class Pos {
		TopOrLeft, // vertical edge or horizontal edge
		BottomOrRight // vertical edge or horizontal edge
	}

	val topEdge: Edge?
		get() = assocEdge[Edge.Pos.Top.ordinal]

	val leftEdge: Edge?
		get() = assocEdge[Edge.Pos.Left.ordinal]

	val bottomEdge: Edge?
		get() = assocEdge[Edge.Pos.Bottom.ordinal]

	val rightEdge: Edge?
		get() = assocEdge[Edge.Pos.Right.ordinal]

	val upCell: Cell?
		get() = getNeighbouringCell(Edge.Pos.Top)

	val downCell: Cell?
		get() = getNeighbouringCell(Edge.Pos.Bottom)

	val leftCell: Cell?
		get() = getNeighbouringCell(Edge.Pos.Left)

	val rightCell: Cell?
		get() = getNeighbouringCell(Edge.Pos.Right)

	/**
	 * Identity is the id alone, so changing edges, star or owner never moves a cell within a hash
	 * set.
	 */
	override fun hashCode(): Int {
		return id
	}

	override fun equals(other: Any?): Boolean {
		return other is Cell && id == other.id
	}

	fun getNeighbouringCell(edge: Edge.Pos): Cell? {
		val edge1 = assocEdge[edge.ordinal]
		edge1?.let {
			it.assocCell?.let {
				// the cell on the other side of the edge, i.e. not this one
				return it.filter { !(it?.x == x && it?.y == y) }.firstOrNull()
			}
		}

		return null
	}

	// Return true if all the edges have been decided between Human and AI
	fun closeEdge(edgePos: Edge.Pos): Boolean {
		println("Closing edge ${edgePos}(${edgePos.ordinal}) for $this")
		// Edge.close skips a closed edge, so closedEdges never counts one edge twice, and counts
		// the edge for both cells that share it.
		assocEdge[edgePos.ordinal]?.close()
		// Stays true on repeated calls once every edge is closed.
		return (Edge.count == closedEdges)
	}

	fun incClosedEdges(): Unit {this.closedEdges++}

	fun associateEdge(edge: Edge, edgePos: Edge.Pos) {
		assocEdge[edgePos.ordinal] = edge
	}
}
