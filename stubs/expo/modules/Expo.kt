// Stand-in for Expo's host side (expo-modules-core is served only as source built by Gradle
// against react-android; see README): the React host that creates the listed modules and lets a
// caller use them as JS does.
package expo.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module

class ExpoModulesPackage : ReactPackage {
  fun moduleClasses(): List<Class<out Module>> = ExpoModulesPackageList.getModulesList()
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
      ExpoReactHost(context, packageList)
}

class ExpoReactHost(private val context: Context, val packages: List<ReactPackage>) : ReactHost() {
  /** The modules by their JS name, created on first use. */
  val modules: Map<String, Module> by lazy {
    packages.filterIsInstance<ExpoModulesPackage>()
        .flatMap { it.moduleClasses() }
        .map { it.getDeclaredConstructor().newInstance().apply { appContext = AppContext(context, this@ExpoReactHost) } }
        .associateBy { it.definitionData.name }
  }

  /** Calls a module's function as JS does; a failure throws its CodedException. */
  fun call(module: String, function: String, vararg args: Any?): Any? =
      modules.getValue(module).definitionData.functions.getValue(function)(args.toList())

  fun addListener(module: String, event: String, listener: (Map<String, Any?>) -> Unit) {
    modules.getValue(module).listeners.getOrPut(event) { mutableListOf() } += listener
  }

  override fun destroy() = modules.values.forEach { it.definitionData.onDestroy() }
}

/**
 * Only forwards to the wrapped delegate, whereas Expo's wrapper also notifies the packages'
 * activity lifecycle listeners.
 */
class ReactActivityDelegateWrapper(
    activity: Activity,
    isNewArchitectureEnabled: Boolean,
    private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

  override fun onResume() = delegate.onResume()

  override fun onDestroy() = delegate.onDestroy()

  override fun onBackPressed() = delegate.onBackPressed()
}

/**
 * Only records its arguments, whereas Expo's dispatcher forwards them to the packages' lifecycle
 * listeners.
 */
object ApplicationLifecycleDispatcher {
  var application: Application? = null
    private set
  var configuration: Configuration? = null
    private set

  fun onApplicationCreate(application: Application) {
    this.application = application
  }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    configuration = newConfig
  }
}
