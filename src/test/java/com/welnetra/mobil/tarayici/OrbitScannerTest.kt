/*
 * Drives the OrbitScanner module through ExpoReactHost.call, as JS would call it, and collects its
 * okuma and tus events in lists. Every test instance first builds and resumes MainActivity, so the
 * module's AppContext sees that activity as current. Broadcast reads are checked by sending
 * intents that carry the barkod and tip extras and then running the main looper. Keyboard reads
 * are checked by pushing digit KeyEvents through the window's callback, with real sleeps between
 * keys and looper idling to let an unfinished burst time out. The tests also check that the window
 * callback is restored after durdur and after the host is destroyed.
 */
package com.welnetra.mobil.tarayici

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.EditText
import com.welnetra.mobil.MainActivity
import com.welnetra.mobil.MainApplication
import expo.modules.ExpoReactHost
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Calls the "OrbitScanner" module as JS does, through the app's host, with MainActivity resumed. */
@RunWith(RobolectricTestRunner::class)
class OrbitScannerTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val host = app.reactHost as ExpoReactHost
    /**
     * Built as the instance is created, so every test starts with MainActivity created and resumed
     * and the host pointing at it.
     */
    private val etkinlik = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val okumalar = mutableListOf<Map<String, Any?>>()
    private val tuslar = mutableListOf<Map<String, Any?>>()

    /**
     * Listeners are added before any call, so every event a test causes lands in these lists.
     */
    init {
        host.addListener("OrbitScanner", "okuma") { okumalar += it }
        host.addListener("OrbitScanner", "tus") { tuslar += it }
    }

    private fun cagir(f: String, vararg a: Any?) = host.call("OrbitScanner", f, *a)

    /**
     * Runs the main-looper tasks due within ms on Robolectric's clock; this does not advance the
     * wall clock.
     */
    private fun bekle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun yayinla(action: String, veri: String) {
        // bekle(0) runs the receiver delivery that sendBroadcast queued on the main looper.
        app.sendBroadcast(Intent(action).putExtra("barkod", veri).putExtra("tip", "EAN13"))
        bekle(0)
    }

    /**
     * Sends the key to whatever callback the window holds at that moment, so while the module
     * listens its callback sees the key before the activity does.
     */
    private fun tus(kod: Int) = etkinlik.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, kod))

    /** Types digits, araMs apart (the module reads the wall clock), then Enter when sonunaEnter. */
    private fun yaz(rakamlar: String, araMs: Long = 0, sonunaEnter: Boolean = true) {
        for (c in rakamlar) {
            // Digit key codes are consecutive, so '3' gives KEYCODE_0 + 3 = KEYCODE_3.
            tus(KeyEvent.KEYCODE_0 + (c - '0'))
            Thread.sleep(araMs)
        }
        if (sonunaEnter) tus(KeyEvent.KEYCODE_ENTER)
    }

    @Test
    fun yayinlarOkumaOlur() {
        // The arguments are the action, the extra key for the data and the extra key for the type;
        // true means a receiver was registered.
        assertEquals(true, cagir("baslat", "tarayici.OKUMA", "barkod", "tip"))
        yayinla("tarayici.OKUMA", "8690000000017")
        val okuma = okumalar.single()
        assertEquals("tarayici.OKUMA", okuma["action"])
        assertEquals("8690000000017", okuma["veri"])
        assertEquals("EAN13", okuma["tur"])
        // alanlar carries every extra of the intent, not only the two keys that were named.
        assertEquals(mapOf("barkod" to "8690000000017", "tip" to "EAN13"), okuma["alanlar"])

        okumalar.clear()
        // Actions are trimmed, so " B " listens for B; a null type key is accepted.
        assertEquals(true, cagir("baslatCoklu", listOf("A", " B "), "barkod", null))
        yayinla("A", "1")
        yayinla("B", "2")
        assertEquals(listOf("1", "2"), okumalar.map { it["veri"] })
        // When every action is blank there is nothing to register, so the call returns false.
        assertEquals(false, cagir("baslatCoklu", listOf(" ", ""), "barkod", null))

        okumalar.clear()
        cagir("baslat", "A", "barkod", null)
        cagir("durdur")
        yayinla("A", "3")
        // After durdur, no broadcast reaches okuma.
        assertTrue(okumalar.isEmpty())
    }

    @Test
    fun hizliKlavyeAkisiTusOlur() {
        assertEquals(true, cagir("tusBaslat"))
        yaz("12345")
        yaz("1234567", sonunaEnter = false)
        // Enter ends the first burst at once, while the second has no Enter and is still waiting.
        assertEquals(1, tuslar.size)
        bekle(200)
        // After 200 ms without keys, the seven unterminated digits are emitted as well.
        assertEquals(listOf("12345", "1234567"), tuslar.map { it["veri"] })
    }

    @Test
    fun kisaYavasVeMetinKutusundakiAkisTusOlmaz() {
        cagir("tusBaslat")
        yaz("12")
        yaz("12345", sonunaEnter = false)
        bekle(200)
        // Two digits with Enter, five digits left to time out, and six digits 120 ms apart must
        // all produce nothing.
        yaz("123456", araMs = 120)
        val kutu = EditText(etkinlik)
        etkinlik.setContentView(kutu)
        shadowOf(etkinlik).setCurrentFocus(kutu)
        // With an EditText focused the keys belong to it, so even a burst that counts elsewhere
        // produces nothing.
        yaz("12345")
        bekle(200)
        assertEquals(emptyList<Any>(), tuslar)
    }

    @Test
    fun taniHerTusuBildirirDurdurCallbackiGeriVerir() {
        cagir("tusBaslat")
        cagir("tani", true)
        tus(KeyEvent.KEYCODE_7)
        assertEquals(mapOf("kod" to KeyEvent.KEYCODE_7, "ad" to KeyEvent.keyCodeToString(KeyEvent.KEYCODE_7), "unicode" to '7'.code, "odak" to false),
            tuslar.single() - "zaman")
        cagir("durdur")
        // durdur must put the activity itself back as the window callback.
        assertSame(etkinlik, etkinlik.window.callback)
        cagir("tusBaslat")
        // host.destroy runs each module's OnDestroy, which must also put the callback back.
        host.destroy()
        assertSame(etkinlik, etkinlik.window.callback)
    }
}
