/*
 * Collects the edges that meet at one numbered corner, in the order added.
 */
package io.renbefen.dbandroid.model

data class Corner(val id: Int) {
	val assocEdges = arrayListOf<Edge>()

	fun associateEdge(edge: Edge) {assocEdges.add(edge)}
}
