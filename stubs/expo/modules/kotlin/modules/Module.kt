// Stand-in for Expo's module API (expo-modules-core is served only as source built by Gradle
// against react-android; see README): a module's definition, its functions by JS name, and its
// events. JS numbers arrive as Double.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext
  internal val definitionData by lazy { definition() }
  internal val listeners = mutableMapOf<String, MutableList<(Map<String, Any?>) -> Unit>>()

  abstract fun definition(): ModuleDefinitionData

  /** Reaches JS listeners of an event that the definition declares. */
  fun sendEvent(name: String, body: Map<String, Any?>) {
    if (name in definitionData.events) listeners[name]?.toList()?.forEach { it(body) }
  }
}

class ModuleDefinitionData(
    val name: String,
    val events: Set<String>,
    val functions: Map<String, (List<Any?>) -> Any?>,
    val onDestroy: () -> Unit,
)

class ModuleDefinitionBuilder {
  private var name = ""
  private val events = mutableSetOf<String>()
  private val functions = linkedMapOf<String, (List<Any?>) -> Any?>()
  private var onDestroy: () -> Unit = {}

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun <R> Function(name: String, body: () -> R) {
    functions[name] = { body() }
  }

  // Extensions, so that a lambda without parameters takes the member above.
  fun <P0, R> ModuleDefinitionBuilder.Function(name: String, body: (P0) -> R) {
    // Casts without a check and ignores extra arguments, whereas Expo checks the argument count
    // and converts each argument, throwing a CodedException on a mismatch.
    functions[name] = { body(it[0] as P0) }
  }

  fun <P0, P1, P2, R> ModuleDefinitionBuilder.Function(name: String, body: (P0, P1, P2) -> R) {
    functions[name] = { body(it[0] as P0, it[1] as P1, it[2] as P2) }
  }

  /** JS gets a promise; here the caller gets its value. */
  fun <P0, P1, P2, R> AsyncFunction(name: String, body: (P0, P1, P2) -> R) = Function(name, body)

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun build() = ModuleDefinitionData(name, events, functions, onDestroy)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block).build()
