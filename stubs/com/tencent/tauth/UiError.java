// Stand-in for the Tencent QQ SDK's error type; the local sign-in never fails.
package com.tencent.tauth;

/**
 * Carries no error code or message, unlike the QQ SDK's.
 */
public class UiError {
}
