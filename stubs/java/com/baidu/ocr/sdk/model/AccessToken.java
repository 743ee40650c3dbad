/*
 * Stand-in for Baidu OCR's access token (see com.baidu.ocr.sdk.OCR, which never grants one).
 */
package com.baidu.ocr.sdk.model;

/**
 * Has no members here, unlike the SDK's token, which carries the token string.
 */
public class AccessToken {
}
