package com.valratro.scanbarcode;

public final class R {
    private R() {}
}
