/*
 * Bridges two barcode scanner input paths to JavaScript through an Expo module: intent broadcasts,
 * which a dynamically registered receiver turns into "okuma" events, and hardware key presses in
 * the current activity, which a wrapped Window.Callback collects into "tus" events. Key presses go
 * from TusCagrisi.dispatchKeyEvent to tusIsle, which buffers printable characters with their
 * timestamps. The buffer is flushed by tamponuBosalt, either on Enter/Tab or from a delayed
 * main-thread runnable after a quiet period. The buffer, the timestamp list and the wrapped-window
 * fields are shared state, so the methods that touch them are synchronized on the module. durdurIc
 * undoes both paths and must run before the module goes away.
 */
package com.welnetra.mobil.tarayici

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Tarayıcı yayınlarını ("okuma") ve ön plandaki klavye akışını ("tus") JS'ye ileten modül.
 */
class OrbitScannerModule : Module() {

    /**
     * Holds the one receiver currently registered, or null; dinle and yayinDurdur keep it in step
     * with what is actually registered.
     */
    private var alici: BroadcastReceiver? = null

    /**
     * Written from JS calls and read during key handling, so it is volatile to make a change
     * visible at once.
     */
    @Volatile
    private var tani = false

    /**
     * Holds the installed wrapper, the window it was put on, and the callback it replaced;
     * tusDurdur uses them to restore that callback.
     */
    private var tusCagrisi: Window.Callback? = null
    private var tusPencere: Window? = null
    private var tusEski: Window.Callback? = null

    /**
     * Characters and their arrival times are appended in pairs, so the list has one entry per
     * appended code point.
     */
    private val tampon = StringBuilder()
    private val zamanlar = ArrayList<Long>()
    private val ana = Handler(Looper.getMainLooper())
    /**
     * Posted on the main looper as the quiet-period flush; every new character cancels it and
     * posts it again.
     */
    private val sessiz = Runnable { tamponuBosalt(false) }

    override fun definition() = ModuleDefinition {
        Name("OrbitScanner")

        // JS'ye giden iki olay: "okuma" (yayın) ve "tus" (uygulama içi klavye akışı).
        Events("okuma", "tus")

        // Single-action form that reuses the multi-action path; here the data field name cannot be
        // null.
        Function("baslat") { action: String, dataFieldName: String, typeFieldName: String? ->
            dinle(listOf(action), dataFieldName, typeFieldName)
        }

        Function("baslatCoklu") { actions: List<String>, dataFieldName: String?, typeFieldName: String? ->
            dinle(actions, dataFieldName, typeFieldName)
        }

        Function("tusBaslat") {
            tusKur()
        }

        // Turns on diagnostic "tus" events that report every key-down, not only completed scans.
        Function("tani") { acik: Boolean ->
            tani = acik
        }

        Function("durdur") {
            durdurIc()
        }

        // Unregisters the receiver and restores the window callback so neither outlives the
        // module.
        OnDestroy {
            durdurIc()
        }
    }

    /**
     * Returns true only when a receiver is registered; any earlier receiver is removed first, even
     * if this call then fails.
     */
    private fun dinle(actions: List<String>, dataFieldName: String?, typeFieldName: String?): Boolean {
        yayinDurdur()
        val context = appContext.reactContext ?: return false

        val temiz = actions
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        // Blank, padded or repeated actions are dropped; if none are left, nothing is registered.
        if (temiz.isEmpty()) return false

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                try {
                    if (intent == null) return
                    val fields = linkedMapOf<String, String>()
                    try {
                        val extras = intent.extras
                        if (extras != null) {
                            for (key in extras.keySet()) {
                                // Copies at most 40 extras, in the bundle's iteration order.
                                if (fields.size >= 40) break
                                try {
                                    // Only text, byte arrays (read as UTF-8) and primitive numbers
                                    // or booleans are kept; any other extra type is skipped.
                                    val value = when (val v = extras.get(key)) {
                                        is String -> v
                                        is CharSequence -> v.toString()
                                        is ByteArray -> String(v, Charsets.UTF_8)
                                        is Int, is Long, is Short, is Boolean, is Double, is Float -> v.toString()
                                        else -> null
                                    }
                                    if (value != null) {
                                        // Values are cut to their first 256 characters.
                                        fields[key] = if (value.length > 256) value.substring(0, 256) else value
                                    }
                                } catch (_: Throwable) {
                                }
                            }
                        }
                    } catch (_: Throwable) {
                    }

                    // Looks up the configured field names in the copied map, so a barcode longer
                    // than 256 characters arrives truncated.
                    val barcode = if (!dataFieldName.isNullOrEmpty()) fields[dataFieldName] else null
                    val type = if (!typeFieldName.isNullOrEmpty()) fields[typeFieldName] else null

                    // An intent is dropped only when it carries no usable extras at all; with
                    // fields but no barcode, "veri" is sent as an empty string.
                    if (barcode.isNullOrEmpty() && fields.isEmpty()) return

                    sendEvent(
                        "okuma",
                        mapOf(
                            "action" to (intent.action ?: ""),
                            "veri" to (barcode ?: ""),
                            "tur" to type,
                            "alanlar" to fields,
                            "zaman" to System.currentTimeMillis()
                        )
                    )
                } catch (_: Throwable) {
                }
            }
        }

        val filter = IntentFilter()
        for (action in temiz) filter.addAction(action)

        return try {
            // From API 33, a receiver registered at run time must be declared exported or not
            // exported; this one is exported so broadcasts from other apps can reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
            // Saved only after a successful registration, so yayinDurdur never tries to remove a
            // receiver that was never added.
            alici = receiver
            true
        } catch (_: Throwable) {
            false
        }
    }

    private fun yayinDurdur() {
        val receiver = alici ?: return
        try {
            appContext.reactContext?.unregisterReceiver(receiver)
        } catch (_: Throwable) {
        }
        // Cleared even if unregistering threw, so a later call does not retry with a stale
        // receiver.
        alici = null
    }

    /**
     * Etkin pencerenin callback'ini sarar; tuş olayları etkinliğe ulaşmadan önce [tusIsle]'den geçer.
     */
    private fun tusKur(): Boolean {
        // Calling again is harmless: if our wrapper is still on the same window, nothing changes;
        // otherwise the old wrapper is removed and the current callback is wrapped.
        return try {
            val etkinlik = appContext.currentActivity ?: return false
            val pencere = etkinlik.window ?: return false
            if (tusPencere === pencere && tusCagrisi != null && pencere.callback === tusCagrisi) return true
            tusDurdur()
            // With no callback there is nothing to delegate to, so no wrapper is installed.
            val eski = pencere.callback ?: return false
            val cagri = TusCagrisi(eski, etkinlik, ::tusIsle)
            pencere.callback = cagri
            tusPencere = pencere
            tusEski = eski
            tusCagrisi = cagri
            true
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Also clears any pending partial scan, so a later start begins with an empty buffer.
     */
    @Synchronized
    private fun tusDurdur() {
        ana.removeCallbacks(sessiz)
        tampon.setLength(0)
        zamanlar.clear()
        try {
            val pencere = tusPencere
            // The old callback is put back only if our wrapper is still on top, so a callback
            // another component set later is not replaced.
            if (pencere != null && pencere.callback === tusCagrisi) {
                pencere.callback = tusEski
            }
        } catch (_: Throwable) {
        }
        tusPencere = null
        tusEski = null
        tusCagrisi = null
    }

    /**
     * Her tuş olayı için çağrılır; tarayıcı akışını tamponda toplar.
     */
    @Synchronized
    private fun tusIsle(e: KeyEvent, odakEditText: Boolean): Boolean {
        // Only a key-down that completes an accepted scan returns true; every other key is passed
        // through to the activity.
        try {
            if (e.action != KeyEvent.ACTION_DOWN) return false

            val kod = e.keyCode

            // Diagnostics are sent before the focus check, so they include keys typed into text
            // fields.
            if (tani) {
                sendEvent(
                    "tus",
                    mapOf(
                        "kod" to kod,
                        "ad" to KeyEvent.keyCodeToString(kod),
                        "unicode" to e.unicodeChar,
                        "odak" to odakEditText,
                        "zaman" to System.currentTimeMillis()
                    )
                )
            }

            // Metin kutusu odaktaysa tuşlara dokunma; toplanmış tamponu temizle.
            if (odakEditText) {
                ana.removeCallbacks(sessiz)
                tampon.setLength(0)
                zamanlar.clear()
                return false
            }

            // Taken once per key so the gap check and the stored timestamp use the same value.
            val zaman = System.currentTimeMillis()

            // Enter/Sekme/Numpad Enter taramayı bitirir.
            if (kod == KeyEvent.KEYCODE_ENTER || kod == KeyEvent.KEYCODE_TAB ||
                kod == KeyEvent.KEYCODE_NUMPAD_ENTER
            ) {
                ana.removeCallbacks(sessiz)
                // Returns true only when a scan event was sent; the terminator key is then
                // consumed and the activity never sees it.
                return tamponuBosalt(true)
            }

            val ch = e.unicodeChar
            // Accepts printable code points only, excluding control characters, DEL and Ctrl or
            // Alt combinations.
            if (ch > 31 && ch != 127 && !e.isCtrlPressed && !e.isAltPressed) {
                // A pause longer than ARA_MS starts a new stream, e.g. keys at 0 and 30 ms then
                // one at 500 ms leave only the third character.
                if (zamanlar.isNotEmpty() && zaman - zamanlar.last() > ARA_MS) {
                    tampon.setLength(0)
                    zamanlar.clear()
                }
                tampon.appendCodePoint(ch)
                zamanlar.add(zaman)

                // When the buffer grows past MAKS, everything is discarded, not just the overflow.
                if (tampon.length > MAKS) {
                    tampon.setLength(0)
                    zamanlar.clear()
                }
                ana.removeCallbacks(sessiz)
                // Pushes the quiet-period flush back with each key, so it fires SESSIZLIK_MS after
                // the last character.
                ana.postDelayed(sessiz, SESSIZLIK_MS)
            }
        } catch (_: Throwable) {
        }
        return false
    }

    @Synchronized
    private fun tamponuBosalt(sonlandiriciGeldi: Boolean): Boolean {
        return try {
            val metin = tampon.toString()
            // Copies the data and clears the shared state before checking it, so a rejected stream
            // is discarded too.
            val zamanKopyasi = ArrayList(zamanlar)
            tampon.setLength(0)
            zamanlar.clear()

            val asgari = if (sonlandiriciGeldi) MIN_UZUNLUK_SONLANDIRICI else MIN_UZUNLUK
            // At least two timestamps are needed to form an interval; e.g. "ABC" plus Enter passes
            // with 3 characters, but a quiet-period flush needs 6.
            if (metin.length < asgari || zamanKopyasi.size < 2) return false

            // Ortalama vuruş aralığı çok uzunsa girişi insan yapıyordur; olay gönderilmez.
            var toplam = 0L
            for (i in 1 until zamanKopyasi.size) {
                toplam += (zamanKopyasi[i] - zamanKopyasi[i - 1])
            }
            // Mean gap over size-1 intervals, e.g. stamps 0, 20, 45 ms give (20+25)/2 = 22.5 ms,
            // which passes the 90 ms limit.
            val ortalama = toplam.toDouble() / (zamanKopyasi.size - 1)
            if (ortalama > MAKS_ORT_VURUS_MS) return false

            sendEvent(
                "tus",
                mapOf(
                    "veri" to metin,
                    "zaman" to System.currentTimeMillis()
                )
            )
            true
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Stops the broadcast path first, then the key path; each one works when the other was never
     * started.
     */
    private fun durdurIc() {
        yayinDurdur()
        tusDurdur()
    }

    /**
     * Pencere callback'ini sarar; tuş olaylarını önce [isle]'ye verir, gerisini asıl callback'e iletir.
     */
    private class TusCagrisi(
        private val ic: Window.Callback,
        private val etkinlik: Activity,
        private val isle: (KeyEvent, Boolean) -> Boolean
    ) : Window.Callback {

        /**
         * Focus is checked for every event because it can move between key presses; if the check
         * throws, an EditText is treated as not focused.
         */
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            val odakEditText = try {
                etkinlik.currentFocus is EditText
            } catch (_: Throwable) {
                false
            }
            // A true result consumes the event; otherwise the original callback handles it
            // unchanged.
            if (isle(event, odakEditText)) return true
            return ic.dispatchKeyEvent(event)
        }

        /**
         * All other callbacks are passed to the wrapped callback unchanged, so only key dispatch
         * behaves differently.
         */
        override fun dispatchGenericMotionEvent(event: MotionEvent?) = ic.dispatchGenericMotionEvent(event)
        override fun dispatchKeyShortcutEvent(event: KeyEvent?) = ic.dispatchKeyShortcutEvent(event)
        override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?) =
            ic.dispatchPopulateAccessibilityEvent(event)
        override fun dispatchTouchEvent(event: MotionEvent?) = ic.dispatchTouchEvent(event)
        override fun dispatchTrackballEvent(event: MotionEvent?) = ic.dispatchTrackballEvent(event)
        override fun onActionModeFinished(mode: ActionMode?) = ic.onActionModeFinished(mode)
        override fun onActionModeStarted(mode: ActionMode?) = ic.onActionModeStarted(mode)
        override fun onAttachedToWindow() = ic.onAttachedToWindow()
        override fun onContentChanged() = ic.onContentChanged()
        override fun onCreatePanelMenu(featureId: Int, menu: Menu) = ic.onCreatePanelMenu(featureId, menu)
        override fun onCreatePanelView(featureId: Int) = ic.onCreatePanelView(featureId)
        override fun onDetachedFromWindow() = ic.onDetachedFromWindow()
        override fun onMenuItemSelected(featureId: Int, item: MenuItem) = ic.onMenuItemSelected(featureId, item)
        override fun onMenuOpened(featureId: Int, menu: Menu) = ic.onMenuOpened(featureId, menu)
        override fun onPanelClosed(featureId: Int, menu: Menu) = ic.onPanelClosed(featureId, menu)
        override fun onPreparePanel(featureId: Int, view: View?, menu: Menu) = ic.onPreparePanel(featureId, view, menu)
        override fun onSearchRequested() = ic.onSearchRequested()
        override fun onSearchRequested(searchEvent: SearchEvent?) = ic.onSearchRequested(searchEvent)
        override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) = ic.onWindowAttributesChanged(attrs)
        override fun onWindowFocusChanged(hasFocus: Boolean) = ic.onWindowFocusChanged(hasFocus)
        override fun onWindowStartingActionMode(callback: ActionMode.Callback?) = ic.onWindowStartingActionMode(callback)
        override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int) =
            ic.onWindowStartingActionMode(callback, type)
    }

    /**
     * Timing limits work together: a stream ends after SESSIZLIK_MS of quiet, is cut after an
     * ARA_MS gap, and is kept only if its mean interval is at most MAKS_ORT_VURUS_MS.
     */
    companion object {
        // Sessizlikle biten bir akışın kabul edilmesi için gereken asgari uzunluk.
        private const val MIN_UZUNLUK = 6

        // Enter/Sekme ile biten bir akışın kabul edilmesi için gereken asgari uzunluk.
        private const val MIN_UZUNLUK_SONLANDIRICI = 3

        // İki vuruş arasındaki boşluk bundan fazla (ms) olursa yeni bir akış başlıyoruz.
        private const val ARA_MS = 400L

        // Bu kadar ms vuruş gelmezse tampon boşaltılır.
        private const val SESSIZLIK_MS = 160L

        // Tarayıcı sayılmak için izin verilen en yüksek ortalama vuruş aralığı (ms).
        private const val MAKS_ORT_VURUS_MS = 90.0

        // Tampon bu uzunluğu aşarsa temizlenir.
        private const val MAKS = 120
    }
}
