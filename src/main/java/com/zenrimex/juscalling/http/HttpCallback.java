/*
 * Receives the parsed result or the failure of a request started through HttpManager.
 */
package com.zenrimex.juscalling.http;

import com.zenrimex.juscalling.http.model.RequestResultModel;

public interface HttpCallback {
    void onSuccess(RequestResultModel resultModel);

    void onFailed(Exception e);
}
