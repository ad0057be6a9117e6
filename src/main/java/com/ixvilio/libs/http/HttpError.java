package com.ixvilio.libs.http;

public class HttpError {

	/**
	 * Codes are grouped: 1xx connection, 2xx request, 3xx I/O, 4xx and 5xx data, 1001 for anything
	 * else. Zero means no error and is also the initial code.
	 */
	public final static int HTTP_OK = 0;
	// network disconnection.
	public final static int HTTP_NETWORK_DISCONN = 101;
	// client protocol exception.
	public final static int HTTP_CLIENT_PROTOCOL_ERR = 201;
	// null pointer.
	public final static int HTTP_NULL_POINTER = 404;
	// http request argument are invalid
	public final static int HTTP_INVALID_ARGUMENT = 205;
	// ioexception
	public final static int HTTP_IO_ERR = 301;
	// no result return
	public final static int HTTP_NO_RESULT = 504;
	// other unknown exception
	public final static int HTTP_OTHER_ERR = 1001;

	private int mErrorCode = 0;
	private String mErrorMsg = null;

	public HttpError(int msgCode, String msg) {
		super();
		mErrorCode = msgCode;
		mErrorMsg = msg;
	}

	public void setErrorCode(int code) {
		mErrorCode = code;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public void setErrorMsg(String msg) {
		mErrorMsg = msg;
	}
}
