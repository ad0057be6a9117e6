/*
 * Checks that a RemoteSso stub, converted back to the interface with asInterface, passes on its
 * binder and both string values of a local implementation unchanged.
 */
package com.jallevan.sso;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteSsoTest {
	@Test
	public void tokenAndUserIdCrossTheBinder() throws Exception {
		RemoteSso.Stub stub = new RemoteSso.Stub() {
			@Override
			public IBinder asBinder() {
				return this;
			}

			@Override
			public String getSsoToken() {
				return "token-7";
			}

			@Override
			public String getSsoUserId() {
				return "1024";
			}
		};
		RemoteSso sso = RemoteSso.Stub.asInterface(stub);

		assertEquals(stub, sso.asBinder());
		assertEquals("token-7", sso.getSsoToken());
		assertEquals("1024", sso.getSsoUserId());
	}
}
