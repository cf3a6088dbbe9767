/*
 * Static helpers that print to a MessageConsole, which is created and registered with the console
 * manager the first time get runs.
 */
package cyderix.views.console;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Writes errors and notices to the Eclipse console named Cyderix, which is created on first use.
 */
public class Console {

	private static MessageConsole console;

	/**
	 * Synchronized so that two threads logging at once cannot create and register two consoles.
	 */
	private static synchronized MessageConsole get() {
		if (console == null) {
			console = new MessageConsole("Cyderix", null);
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		}
		return console;
	}

	public static void error(Exception e) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		print("ERROR: " + w);
	}

	public static void info(String msg) {
		print(msg);
	}

	private static void print(String text) {
		// Each call opens a fresh stream from the shared console rather than keeping one.
		MessageConsoleStream out = get().newMessageStream();
		out.println(text);
	}
}
