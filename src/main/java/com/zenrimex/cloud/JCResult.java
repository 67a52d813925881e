package com.zenrimex.cloud;

/**
 * Result of one MtcEngine or ZmfEngine call: whether the engine accepted it, the cookie that its
 * later notification carries, and the value the call produced (an id as longValue, a name or a
 * statistics string as strValue).
 */
class JCResult {
    boolean succ;
    int cookie;
    long longValue;
    String strValue;

    /**
     * cookie and longValue stay 0 and strValue null.
     */
    JCResult(boolean succ) {
        this.succ = succ;
    }

    /**
     * strValue stays null.
     */
    JCResult(boolean succ, int cookie, long longValue) {
        this.succ = succ;
        this.cookie = cookie;
        this.longValue = longValue;
    }

    /**
     * cookie stays 0 and strValue null.
     */
    JCResult(boolean succ, long longValue) {
        this.succ = succ;
        this.longValue = longValue;
    }

    /**
     * cookie stays 0.
     */
    JCResult(boolean succ, long longValue, String strValue) {
        this.succ = succ;
        this.longValue = longValue;
        this.strValue = strValue;
    }

    /**
     * cookie and longValue stay 0.
     */
    JCResult(boolean succ, String strValue) {
        this.succ = succ;
        this.strValue = strValue;
    }
}
