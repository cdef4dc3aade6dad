// Stand-in for the host app's Flutter embedding, which no registry here serves: only the method-call
// result that a plug-in answers, with the one member that this library calls.
package io.flutter.plugin.common

/**
 * Unlike Flutter's class, which takes a messenger and a name, this has no constructor parameters.
 */
class MethodChannel {

  interface Result {
    fun success(result: Any?)
  }
}
