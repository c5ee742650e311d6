package io.renbefen.dbandroid.ai

import io.renbefen.dbandroid.model.Cell
import io.renbefen.dbandroid.model.Edge
import io.renbefen.dbandroid.model.Grid
import java.util.Random
import kotlin.jvm.JvmStatic

// Fisher-Yates shuffle over a copy of the list
private inline fun <reified T> List<T>.shuffledList(): MutableList<T> {
    val rand = Random()
    val arr = toTypedArray()
    for (i in arr.size - 1 downTo 1) {
        // Each pass picks an index from 0 to i inclusive, so for three items i=2 draws from 0..2
        // and i=1 draws from 0..1; the result is a new mutable list and the receiver is left as it
        // was.
        val idx = rand.nextInt(i + 1)
        val tmp = arr[i]
        arr[i] = arr[idx]
        arr[idx] = tmp
    }
    return arr.toMutableList()
}

data class AI(var level: AI.Level = AI.Level.Easy) {

    enum class State {
        On, Off
    }

    enum class Level {
        Easy, Hard, Ultimate;

        companion object {

            val count: Int
                get() = Level.values().size

            @JvmStatic
            fun get(ordinal: Int): AI.Level {
                // An ordinal outside the enum's range, such as -1 or 5, falls back to Easy instead
                // of throwing.
                return if (ordinal in 0 until Level.values().size) Level.values()[ordinal]
                else Easy
            }
        }
    }

    var state: State = State.On

    private fun bestMoveNaive(cells: ArrayList<Cell>): Move {
        // The placeholder Edge(0) with score 0 is returned unchanged when no open edge scores
        // above 0.
        val best = Move(Edge(0), 0)
        //shuffling makes it randomize the Edge with choice
        val shuffledCells = cells.shuffledList()

        // Cells and each cell's edges are shuffled, and the comparison is a strict greater-than,
        // so the first maximal edge met wins and equal-scoring edges are chosen at random.
        shuffledCells.flatMap { it.assocEdge.toMutableList().shuffledList() }
                .forEach { if (it != null && (!it.closed) && (it.score > best.score)) {
                    best.edge = it
                    best.score = it.score
                } }
        return best
    }

    /**
     * Returns the first open edge of a cell that already has three closed edges, or null if the
     * chain has no such cell.
     */
    private fun greedyMove(chain: Chain): Move? {
        for (c in chain.cells)
            for (e in c.assocEdge.filterNotNull())
                if (!e.closed && (c.closedEdges == 3))
                    return Move(e, e.score)
        return null
    }

    private fun handoutMove(chain: Chain): Move? {
        val m = chain.cells.flatMap { it.assocEdge.filterNotNull() }
                .filter { !it.closed }.minBy { it.score }
        return if (m != null) Move(m, m.score) else null
    }

    private fun chainTraverse(c: Cell, notVisited: HashSet<Cell>): Chain {
        // The chain type comes only from the starting cell: more than two closed edges makes it
        // HalfClosed.
        val ctype = if (c.closedEdges > 2) Chain.Type.HalfClosed else Chain.Type.FullOpen
        val ch = Chain(arrayListOf<Cell>(), ctype)

        ch.cells.add(c)
        // Removing the cell before recursing keeps the depth-first walk from coming back to it
        // through a neighbour.
        notVisited.remove(c)

        //follow every open side into a neighbour that has not been visited yet
        if (c.topEdge?.closed == false && notVisited.contains(c.upCell))
            ch.append(chainTraverse(c.upCell!!, notVisited))

        if (c.bottomEdge?.closed == false && notVisited.contains(c.downCell))
            ch.append(chainTraverse(c.downCell!!, notVisited))

        if (c.leftEdge?.closed == false && notVisited.contains(c.leftCell))
            ch.append(chainTraverse(c.leftCell!!, notVisited))

        if (c.rightEdge?.closed == false && notVisited.contains(c.rightCell))
            ch.append(chainTraverse(c.rightCell!!, notVisited))

        return ch
    }

    private fun detectChains(grid: Grid): ArrayList<Chain> {
        val chains = arrayListOf<Chain>()
        // The insertion order follows grid.cell, so the chains are found in the same order on
        // every call.
        val notVisited = LinkedHashSet<Cell>()

        // Only cells with two or three closed edges can be chain members, so a walk stops at any
        // neighbour with fewer.
        grid.cell.filter { it.closedEdges == 2 || it.closedEdges == 3 }.forEach { notVisited.add(it) }

        // The loop runs over a snapshot because chainTraverse removes cells from the set, and the
        // contains check skips cells already taken into an earlier chain.
        for (c in notVisited.toList())
            if (notVisited.contains(c)) chains.add(chainTraverse(c, notVisited))
        return chains
    }

    private fun breakTie(grid: Grid, e1: Edge, e2: Edge): Move {
        // Each trial move is undone before the next one, so the grid ends up as it was given.
        e1.makeMove()
        val chainWith1 = detectChains(grid)
        e1.unmakeMove()
        e2.makeMove()
        val chainWith2 = detectChains(grid)
        e2.unmakeMove()

        // The edge whose resulting shortest scorable chain is strictly shorter wins, and a tie
        // goes to e2; both positions are expected to contain a scorable chain.
        if (chainWith1.shortestScorable()!!.len < chainWith2.shortestScorable()!!.len)
            return Move(e1, e1.score)
        else
            return Move(e2, e2.score)

    }

    private fun fillUnscorable(grid: Grid, chains: ArrayList<Chain>): Move? {
        var m: Move? = null

        // Starting at the maximum lets the first tried edge always set m.
        var maxLenOfChainsFormed = Integer.MAX_VALUE

        val cellsInFullOpen = chains.fullOpen().flatMap { it.cells }
        val edgesInFullOpen = cellsInFullOpen.flatMap { it.assocEdge.filterNotNull() }

        for (e in edgesInFullOpen.filterNot { it.closed }) {

            e.makeMove()
            val newChain = detectChains(grid)
            val maxLenOfNewChain = newChain.maxScorable()
            e.unmakeMove()

            // The edge that keeps the longest scorable chain smallest is kept: if edge A leaves a
            // maximum of 3 and edge B leaves 2, B is chosen.
            if (maxLenOfNewChain < maxLenOfChainsFormed) {
                maxLenOfChainsFormed = maxLenOfNewChain
                m = Move(e, e.score)
            } else if (maxLenOfNewChain == maxLenOfChainsFormed && maxLenOfNewChain == 2
                    && this.level == Level.Ultimate) {
                // m is already set here, because an earlier edge reached the equal value through
                // the branch above.
                m = breakTie(grid, m!!.edge, e)
            }
        }
        return m
    }

    private fun fillScorable(chains: ArrayList<Chain>): Move? {
        val fhc = chains.halfClosed() + chains.fullClosed()
        val shortest = fhc.minBy { it.len }
        val numLongChain = fhc.filter { it.len >= 2 }.size
        return if (shortest == null) null else {
            // With more than one chain of length two or more, the move is the best naive edge
            // inside the shortest chain.
            if (numLongChain > 1) {
                //if more than one Chain to fill then choose a Edge at random
                return bestMoveNaive(shortest.cells)
            } else {

                //sacrifice only if the shortest chain is no longer than the sacrifice limit
                //and no longer than the shortest FullOpen chain
                val sac = if (shortest.type == Chain.Type.HalfClosed) 2 else 4;
                val slen = shortest.len

                // When there is no FullOpen chain, sfo is -1, so slen > sfo always holds and the
                // move is greedy.
                val sfo = if (chains.shortestFullOpen() != null) chains.shortestFullOpen()!!.len else -1

                // Hard always takes the greedy move; for example, a HalfClosed chain of length 2
                // with a shortest FullOpen chain of 3 passes neither test and falls to the
                // sacrifice branch.
                if (this.level == Level.Hard || (slen > sac || slen > sfo)) {//switch greedy to move
                    return greedyMove(shortest)
                } else {// self sacrifice move

                    //ultimate = handout move or greedy
                    if (this.level == Level.Ultimate) {
                        if(shortest.isSquareChain && chains.squareChains > 1)
                            return greedyMove(shortest)
                        else
                            return handoutMove(shortest)
                    } else {
                        // A null result makes bestMoveChain try fillUnscorable next.
                        return null
                    }
                }
            }
        }
    }

    private fun bestMoveChain(grid: Grid): Move {
        val chains: ArrayList<Chain> = detectChains(grid)

        chains.printChains()
        var m = fillScorable(chains)
        // The order is scorable chains first, then unscorable ones, then the naive move as the
        // final fallback.
        m = if (m == null) fillUnscorable(grid, chains) else m

        return if (m != null) m else bestMoveNaive(grid.cell)
    }

    private fun cellsInChains(grid: Grid): Int {
        return detectChains(grid).flatMap { it.cells }.size
    }

    private fun bestMove(grid: Grid): Move {

        var m: Move = bestMoveNaive(grid.cell)

        // Chain analysis runs only above Easy, and only when the naive best scores 1 or 4 or when
        // the count of cells in chains equals the open-cell count.
        if (this.level != Level.Easy && (m.score == 1 || m.score == 4 || cellsInChains(grid) == grid.getOpenCells()))
            m = bestMoveChain(grid)

        return m
    }

    fun makeAMove(grid: Grid): Int {

        // The returned edge id is the move, while 0 is returned whenever the AI is off.
        return if (state == AI.State.On) {
            bestMove(grid).edge.id

        } else {
            0
        }

    }

    fun turnOff() {
        state = State.Off
    }

    fun turnOn() {
        state = State.On
    }
}
