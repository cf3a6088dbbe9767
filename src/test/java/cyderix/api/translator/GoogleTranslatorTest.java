/*
 * Points GoogleTranslator at a local URL through the cyderix.translator.url system property. It
 * checks translation and spell checking against a stub, and the error raised when nothing answers.
 */
package cyderix.api.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

import cyderix.tests.Stubs;

public class GoogleTranslatorTest {

	@After
	public void clear() {
		// Cleared after each test so the URL does not carry over into later tests.
		System.clearProperty("cyderix.translator.url");
	}

	@Test
	public void translateAndSpellCheckGoThroughTheStandIn() throws Exception {
		int port = Stubs.start("cyderix.stubs.TranslatorStub");
		System.setProperty("cyderix.translator.url", "http://127.0.0.1:" + port + "/");
		assertEquals("[ar] good morning", GoogleTranslator.get().translate("en", "ar", "good morning"));
		assertEquals("[en] صباح", GoogleTranslator.get().spellCheck("ar", "صباح"));
	}

	@Test
	public void translateFailsWhenTheServiceIsDown() throws Exception {
		int port;
		// Opening and closing a socket on port 0 yields a local port with no listener, so the
		// translation request is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("cyderix.translator.url", "http://127.0.0.1:" + port + "/");
		try {
			GoogleTranslator.get().translate("en", "ar", "hello");
			fail("no error");
		} catch (IOException e) {
			assertEquals("Could not translate", e.getMessage());
		}
	}
}
