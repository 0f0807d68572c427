package com.calvofen.sdk.docs;

public final class R {
    private R() {
    }
}
