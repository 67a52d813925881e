// Stand-in for the HMS SDK's ConnectionResult: the result code of a connection to the phone's push service.
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
