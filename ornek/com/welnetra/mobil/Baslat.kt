// The app started as Android starts it, in Robolectric: the host creates MainApplication from the
// manifest and launches MainActivity, on a system at 480 dpi with font scale 1.5. Run it with
// `mvn -q test -Dtest=Baslat` (README).
package com.welnetra.mobil

import android.content.res.Resources
import expo.modules.ExpoReactHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric applies the xxhdpi qualifier and font scale 1.5 to the system configuration before
 * the app starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi", fontScale = 1.5f)
class Baslat {
    @Test
    fun baslat() {
        // setup() runs create, start and resume, so the host has already been asked to start the
        // component and told of the resume.
        val etkinlik = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The cast throws ClassCastException unless the app's host is an ExpoReactHost.
        val host = (etkinlik.application as MainApplication).reactHost as ExpoReactHost
        val sistem = Resources.getSystem().configuration
        // The system configuration and the activity's configuration are read separately, so any
        // pinning by the app shows as a difference between the two printed lines.
        val cfg = etkinlik.resources.configuration
        println("resumed: ${host.currentActivity?.javaClass?.simpleName}")
        println("host asked to start: ${host.startedComponent}")
        println("system: fontScale ${sistem.fontScale}, densityDpi ${sistem.densityDpi}")
        println("in force: fontScale ${cfg.fontScale}, densityDpi ${cfg.densityDpi}")
        // The first read of modules creates every listed module; each line shows the JS names of
        // that module's functions.
        for ((ad, modul) in host.modules) println("module $ad: ${modul.definitionData.functions.keys}")
    }
}
