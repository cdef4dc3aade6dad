/*
 * listener starts null and may be replaced at any time; its type is unchecked.
 */
package processing

/** A link between two nodes of the capture pipeline; its [listener] is the receiving side. */
class Edge {

  @JvmField
  var listener: Any? = null
}
