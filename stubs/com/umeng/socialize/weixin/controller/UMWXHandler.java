/*
 * Stand-in for the Umeng social share SDK: the WeChat platform handler. Titles are ignored.
 */
package com.umeng.socialize.weixin.controller;

public class UMWXHandler {
	public UMWXHandler setWXTitle(String title) {
		return this;
	}

	public UMWXHandler setCircleTitle(String title) {
		return this;
	}
}
