package com.fenrozo.gadgets.log;

public final class R {

    private R() {
    }
}
