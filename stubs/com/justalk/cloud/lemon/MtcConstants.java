// Stand-in for the native media engine's common return codes (no registry serves the engine).
package com.justalk.cloud.lemon;

public interface MtcConstants {
    int ZOK = 0;
    int ZFAILED = 1;
    /** A false answer; it is not ZOK, so callers that compare with ZOK see a failure. */
    int ZFALSE = 1;
    /** 0xFFFFFFFF: an id call that failed. */
    int ZMAXUINT = 0xFFFFFFFF;
    int ZINVALIDID = ZMAXUINT;
}
