package com.welnetra.mobil.guncelleyici;

public final class R {

    private R() {}

    public static final class xml {

        public static int guncelleme_yollari = 0x7f150001;

        private xml() {}
    }
}
