// Stand-in for the Tencent QQ SDK's session token; the local sign-in needs nothing in it.
package com.tencent.connect.auth;

/**
 * Holds no openid or access token, unlike the QQ SDK's token.
 */
public class QQToken {
}
