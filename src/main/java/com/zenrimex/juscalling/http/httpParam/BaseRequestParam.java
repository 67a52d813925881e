/*
 * A HashMap of request parameters. HttpManager casts every value to String, so only String values
 * can be sent.
 */
package com.zenrimex.juscalling.http.httpParam;

import java.util.HashMap;

public class BaseRequestParam extends HashMap<String, Object> {

    public BaseRequestParam() {
        super();
    }

}
