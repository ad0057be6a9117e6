/*
 * Stand-in for the Umeng social share SDK: Tencent Weibo SSO handler (no login).
 */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
