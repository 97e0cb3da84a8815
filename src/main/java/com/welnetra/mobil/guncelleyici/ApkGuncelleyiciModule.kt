/*
 * Exposes an Expo native module that downloads an APK over HTTP into a cache subfolder, checks its
 * length and SHA-256, and opens the system installer for it. The download is written to a ".parca"
 * file, which is renamed to the final name only after the checks pass, so "kur" only finds a file
 * that finished "indir". Progress reaches JavaScript through the "indirmeIlerleme" event. Callers
 * check "kurulumIzniVar" or open the settings screen before calling "kur", and "temizle" empties
 * the shared folder.
 */
package com.welnetra.mobil.guncelleyici

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * APK'yı önbellek klasörüne indirir, SHA-256 ile doğrular ve kurulum ekranını
 * açar. İndirilen dosya kurulumda FileProvider (content://) üzerinden sunulur.
 */
class ApkGuncelleyiciModule : Module() {
    /**
     * This is resolved on every access, so any function below can throw ReactContextLost once the
     * React context is gone.
     */
    private val context: Context
        get() = appContext.reactContext ?: throw Exceptions.ReactContextLost()

    /**
     * Every path goes through here, so the folder is created before any write or rename.
     */
    private fun klasor(): File {
        val dizin = File(context.cacheDir, "guncelleme")
        dizin.mkdirs()
        return dizin
    }

    private fun apkDosyasi(): File = File(klasor(), "orbit-terminal.apk")

    override fun definition() = ModuleDefinition {
        Name("ApkGuncelleyici")

        Events("indirmeIlerleme")

        // Bilinmeyen kaynaktan kurulum izni (sürüm ≥26).
        Function("kurulumIzniVar") {
            // canRequestPackageInstalls exists only from API 26; older versions have no per-app
            // permission, so the result is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.packageManager.canRequestPackageInstalls()
            } else {
                true
            }
        }

        Function("kurulumIzinAyariniAc") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        // indir(url, beklenenSha256, beklenenBoyut) → { boyut, sha256 }
        AsyncFunction("indir") { url: String, beklenenSha256: String?, beklenenBoyut: Double? ->
            val hedef = apkDosyasi()
            // Both files are deleted first so a stale partial file or an earlier APK never
            // survives a new attempt.
            val parca = File(klasor(), "orbit-terminal.apk.parca")
            parca.delete()
            hedef.delete()

            val baglanti = URL(url).openConnection() as HttpURLConnection
            try {
                baglanti.connectTimeout = 15000
                baglanti.readTimeout = 30000
                baglanti.instanceFollowRedirects = true

                val kod = baglanti.responseCode
                if (kod != HttpURLConnection.HTTP_OK) {
                    throw CodedException("INDIRME_HTTP", "Sunucu $kod döndürdü", null)
                }

                val contentLength = baglanti.contentLengthLong
                // The server length wins when it is positive. If it is 0 or -1, the code falls
                // back to beklenenBoyut, for example 52428800.0 becomes 52428800. If neither is
                // known, the value is -1, which disables the size check and is reported as -1 in
                // events.
                val toplam = if (contentLength > 0) contentLength else (beklenenBoyut?.toLong() ?: -1L)

                val digest = MessageDigest.getInstance("SHA-256")
                var indirilen = 0L
                var sonIlerlemeZaman = 0L

                baglanti.inputStream.use { girdi ->
                    FileOutputStream(parca).use { cikti ->
                        val tampon = ByteArray(64 * 1024)
                        while (true) {
                            val okunan = girdi.read(tampon)
                            if (okunan < 0) break
                            cikti.write(tampon, 0, okunan)
                            digest.update(tampon, 0, okunan)
                            indirilen += okunan

                            val simdi = System.currentTimeMillis()
                            // This throttles events to about one every 150 ms. Because
                            // sonIlerlemeZaman starts at 0, the first chunk always emits.
                            if (simdi - sonIlerlemeZaman > 150) {
                                sonIlerlemeZaman = simdi
                                sendEvent(
                                    "indirmeIlerleme",
                                    mapOf("indirilen" to indirilen.toDouble(), "toplam" to toplam.toDouble())
                                )
                            }
                        }
                    }
                }

                // Son ilerleme bildirimi
                sendEvent(
                    "indirmeIlerleme",
                    mapOf("indirilen" to indirilen.toDouble(), "toplam" to toplam.toDouble())
                )

                // Boyut doğrulama (en azından uzunluk biliniyorsa).
                if (toplam > 0 && indirilen != toplam) {
                    // The error is raised only when a size is known, for example toplam 1000 with
                    // indirilen 998.
                    throw CodedException("INDIRME_EKSIK", "Dosya eksik indi", null)
                }

                // Each byte becomes two lowercase hex digits, giving 64 characters.
                val sha256 = digest.digest().joinToString("") { "%02x".format(it) }

                // A null or blank expected hash skips verification. Otherwise the trimmed expected
                // value is compared case-insensitively, so an uppercase hash also matches.
                if (!beklenenSha256.isNullOrBlank() && !sha256.equals(beklenenSha256.trim(), ignoreCase = true)) {
                    parca.delete()
                    throw CodedException("SHA_UYUSMAZ", "Dosya doğrulanamadı", null)
                }

                // The rename stays inside the same folder, so the final name appears only after
                // all checks pass.
                if (!parca.renameTo(hedef)) {
                    throw CodedException("DOSYA_YAZILAMADI", "Dosya kaydedilemedi", null)
                }

                mapOf("boyut" to indirilen.toDouble(), "sha256" to sha256)
            } finally {
                // Runs on every path, including thrown CodedExceptions.
                baglanti.disconnect()
            }
        }

        // İndirilen APK için kurulum ekranını açar.
        Function("kur") {
            val apk = apkDosyasi()
            if (!apk.exists()) {
                throw CodedException("APK_YOK", "İndirilmiş dosya yok", null)
            }

            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // has a path covering the cache folder.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.guncelleme", apk)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI. NEW_TASK is required
                // because the start does not come from an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        // Önbellekteki APK'yı sil.
        Function("temizle") {
            // listFiles returns null when the folder is missing. The loop removes both the APK and
            // any partial file.
            klasor().listFiles()?.forEach { it.delete() }
        }
    }
}
