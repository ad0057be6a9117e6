/*
 * Stand-in for the Umeng social share SDK: base of the SSO handlers.
 */
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
}
