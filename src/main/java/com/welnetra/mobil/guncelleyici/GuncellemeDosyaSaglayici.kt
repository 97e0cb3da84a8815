package com.welnetra.mobil.guncelleyici

import androidx.core.content.FileProvider

/**
 * Güncelleyicinin dosyalarını paylaşmak için kullanılan FileProvider.
 */
class GuncellemeDosyaSaglayici : FileProvider()
