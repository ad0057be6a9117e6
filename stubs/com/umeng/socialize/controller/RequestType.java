/*
 * Stand-in for the Umeng social share SDK: the service request type.
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
