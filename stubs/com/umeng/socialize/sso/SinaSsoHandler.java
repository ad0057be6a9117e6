/*
 * Stand-in for the Umeng social share SDK: Sina Weibo SSO handler (no login).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
