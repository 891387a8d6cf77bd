package com.fenrozo.filetransfer;

public final class R {
    private R() {
    }
}
