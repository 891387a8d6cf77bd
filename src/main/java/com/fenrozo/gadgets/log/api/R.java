package com.fenrozo.gadgets.log.api;

public final class R {

    private R() {
    }
}
