// Stand-in for the HMS SDK's ResultCallback: receives the result of a push service request.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
