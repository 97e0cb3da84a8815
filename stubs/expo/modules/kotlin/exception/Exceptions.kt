// Stand-in for Expo's exceptions (expo-modules-core is served only as source built by Gradle
// against react-android; see README): the code is what JS's error carries.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable?) :
    Exception(message, cause)

object Exceptions {
  class ReactContextLost : CodedException("E_REACT_CONTEXT_LOST", "The React context has been lost", null)
}
