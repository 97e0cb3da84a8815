package com.welnetra.mobil.tarayici;

public final class R {

    private R() {}
}
