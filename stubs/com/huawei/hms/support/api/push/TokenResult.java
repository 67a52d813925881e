// Stand-in for the HMS SDK's TokenResult: the answer to a token request; the token itself reaches the
// app's PushReceiver.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
