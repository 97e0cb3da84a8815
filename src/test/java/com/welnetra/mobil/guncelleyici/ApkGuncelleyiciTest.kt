/*
 * Drives the ApkGuncelleyici module through ExpoReactHost.call, as JS would call it, against a
 * local HTTP server that each test instance starts on a free port. Each test sets the response
 * with sun before calling. The download tests check the stored file under the cache dir, the
 * returned size and lowercase hash, the progress events, and that a failed check leaves no file.
 * The install tests read the intent Robolectric recorded as started, then read the file back
 * through the content URI it carries. Errors are compared by the code of the CodedException the
 * call throws.
 */
package com.welnetra.mobil.guncelleyici

import android.content.Intent
import android.provider.Settings
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.welnetra.mobil.MainApplication
import expo.modules.ExpoReactHost
import expo.modules.kotlin.exception.CodedException
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Calls the "ApkGuncelleyici" module as JS does, through the app's host. */
@RunWith(RobolectricTestRunner::class)
class ApkGuncelleyiciTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val host = app.reactHost as ExpoReactHost
    /**
     * Content generated from the index, wrapping past 127, so its SHA-256 is the same on every
     * run.
     */
    private val apk = ByteArray(300_000) { (it * 31).toByte() }
    /**
     * The path where the module must store the download; the tests read it and check that it is
     * absent after a failure.
     */
    private val apkDosyasi = File(app.cacheDir, "guncelleme/orbit-terminal.apk")
    /**
     * Replaced by sun; the server calls whatever this holds when a request arrives.
     */
    private var yanit: (HttpExchange) -> Unit = {}
    /**
     * Port 0 lets the OS pick a free port; the server starts as the instance is built, one per
     * test, and kapat stops it.
     */
    private val sunucu = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { yanit(it) }
        start()
    }
    /**
     * The single "/" context below answers every path, so the file name only shapes the URL.
     */
    private val adres = "http://127.0.0.1:${sunucu.address.port}/orbit.apk"

    @After
    fun kapat() = sunucu.stop(0)

    /** uzunluk 0 sends the body without a length. */
    private fun sun(kod: Int, govde: ByteArray, uzunluk: Long = govde.size.toLong()) {
        // For the JDK server a length of 0 means a chunked body of any size with no declared
        // length, and -1 would mean no body at all.
        yanit = { it.sendResponseHeaders(kod, uzunluk); it.responseBody.use { o -> o.write(govde) } }
    }

    /**
     * Lowercase hex, two digits per byte, so the 32-byte digest gives 64 characters.
     */
    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }

    /**
     * Arguments pass through as JS would send them, numbers as Double.
     */
    private fun cagir(f: String, vararg a: Any?) = host.call("ApkGuncelleyici", f, *a)

    /**
     * Returns the code of the CodedException the call throws; if nothing is thrown, fail raises an
     * AssertionError, so the return after it is never reached.
     */
    private fun hataKodu(f: String, vararg a: Any?): String {
        try {
            cagir(f, *a)
        } catch (e: CodedException) {
            return e.code
        }
        fail("$f hata vermedi")
        return ""
    }

    @Test
    fun indirDogrulayarakKaydeder() {
        sun(200, apk)
        val olaylar = mutableListOf<Map<String, Any?>>()
        host.addListener("ApkGuncelleyici", "indirmeIlerleme") { olaylar += it }
        // The expected hash is sent in uppercase yet the result holds lowercase, so the comparison
        // must ignore case; the size is a Double, as a JS number would be.
        val sonuc = cagir("indir", adres, sha256(apk).uppercase(), apk.size.toDouble()) as Map<*, *>
        assertEquals(mapOf("boyut" to apk.size.toDouble(), "sha256" to sha256(apk)), sonuc)
        assertArrayEquals(apk, apkDosyasi.readBytes())
        // The last progress event must report the full size, with the total equal to the
        // downloaded count.
        assertEquals(apk.size.toDouble(), olaylar.last()["indirilen"])
        assertEquals(olaylar.last()["toplam"], olaylar.last()["indirilen"])
    }

    @Test
    fun indirmeHatalari() {
        sun(404, "yok".toByteArray())
        // Hash and size are null, so the 404 status alone must give INDIRME_HTTP.
        assertEquals("INDIRME_HTTP", hataKodu("indir", adres, null, null))
        sun(200, apk)
        // A hash of other content must reject the download and remove the stored file.
        assertEquals("SHA_UYUSMAZ", hataKodu("indir", adres, sha256(byteArrayOf(1)), null))
        assertFalse(apkDosyasi.exists())
        sun(200, apk, 0)
        // A chunked body of 300000 bytes against an expected 300100 must fail as incomplete and
        // leave no file.
        assertEquals("INDIRME_EKSIK", hataKodu("indir", adres, null, apk.size + 100.0))
        assertFalse(apkDosyasi.exists())
    }

    @Test
    fun kurPaketYukleyiciyiAcarTemizleSiler() {
        sun(200, apk)
        // A null hash and a null size still let the download succeed.
        cagir("indir", adres, null, null)
        cagir("kur")
        val niyet = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, niyet.action)
        assertEquals("application/vnd.android.package-archive", niyet.type)
        // Requires the authority com.welnetra.mobil.guncelleme, with a path that begins directly
        // with guncelleme/orbit, matching the file's place under the cache dir.
        assertEquals("content://com.welnetra.mobil.guncelleme/", niyet.data.toString().substringBefore("guncelleme/orbit"))
        assertTrue(niyet.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content resolver shows that the provider serves the downloaded bytes
        // to the installer.
        assertArrayEquals(apk, app.contentResolver.openInputStream(niyet.data!!)!!.use { it.readBytes() })
        cagir("temizle")
        // temizle must empty the folder but keep it, because list() returns null for a missing
        // folder and the !! would then throw.
        assertEquals(0, apkDosyasi.parentFile!!.list()!!.size)
        // With the file gone, kur must throw APK_YOK instead of starting the installer.
        assertEquals("APK_YOK", hataKodu("kur"))
    }

    @Test
    fun kurulumIzni() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The result follows the package manager's canRequestPackageInstalls answer in both
        // directions.
        assertEquals(true, cagir("kurulumIzniVar"))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        assertEquals(false, cagir("kurulumIzniVar"))
        cagir("kurulumIzinAyariniAc")
        val niyet = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, niyet.action)
        // The settings screen must open for this app's own package.
        assertEquals("package:com.welnetra.mobil", niyet.dataString)
    }
}
