package com.renmerix.dialog.any_pop;

public final class R {
    private R() {}
}
