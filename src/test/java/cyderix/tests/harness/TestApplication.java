/*
 * Runs the fragment's JUnit 4 tests inside a live workbench. postStartup queues runTests with
 * asyncExec so the tests run on the UI thread inside the event loop; afterwards the workspace is
 * saved and the workbench closed, which lets createAndRunWorkbench return and start hand back
 * exitCode. A daemon watchdog started first halts the JVM when the time limit passes, printing a
 * thread dump and the counts the JUnit listener has kept, which is why those fields are volatile.
 */
package cyderix.tests.harness;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Eclipse application "cyderix.testapp": starts a real workbench (one window, resource perspective),
 * runs every *Test class of this fragment with JUnit 4 on the UI thread once the event loop is running,
 * prints "N passed, N failed", closes the workbench and returns the exit code (0 = all passed).
 */
public class TestApplication implements IApplication {
	private volatile int exitCode = 3; // 3 = tests never ran

	@Override
	public Object start(IApplicationContext context) throws Exception {
		long t0 = System.currentTimeMillis();
		// Started before the display exists, so a hang during workbench start-up is caught as
		// well.
		startWatchdog(Long.getLong("cyderix.test.timeout", 600)); // seconds; a hung UI test must not hang CI
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "org.eclipse.ui.resourcePerspective";
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer c) {
					c.setInitialSize(new org.eclipse.swt.graphics.Point(1200, 900));
					return new WorkbenchWindowAdvisor(c) { };
				}

				@Override
				public void postStartup() {
					System.out.println("[harness] workbench up after " + (System.currentTimeMillis() - t0) + " ms");
					// Deferring the run lets postStartup return first, so the tests can open
					// dialogs and pump events.
					display.asyncExec(() -> {
						try {
							exitCode = runTests();
						} catch (Throwable t) {
							t.printStackTrace();
							// A throwable escaping runTests is reported in the same summary format
							// as one failure, with exit code 2.
							System.out.println("0 passed, 1 failed");
							exitCode = 2;
						} finally {
							// A failed save is ignored so the workbench still closes; closing ends
							// the event loop and lets start return.
							try { ResourcesPlugin.getWorkspace().save(true, null); } catch (Exception e) { /* ignore */ }
							PlatformUI.getWorkbench().close();
						}
					});
				}
			});
		} finally {
			display.dispose();
		}
		System.out.println("[harness] total " + (System.currentTimeMillis() - t0) + " ms, exit " + exitCode);
		return Integer.valueOf(exitCode);
	}

	private int runTests() throws Exception {
		Bundle host = FrameworkUtil.getBundle(TestApplication.class); // fragment classes live in the host
		List<Class<?>> classes = new ArrayList<>();
		String filter = System.getProperty("cyderix.test"); // optional: simple class name to run
		// findEntries returns null when nothing matches, hence the empty-list fallback below.
		Enumeration<URL> e = host.findEntries("/cyderix", "*Test.class", true);
		for (URL u : e == null ? Collections.<URL>emptyList() : Collections.list(e)) {
			String p = u.getPath();
			if (p.contains("$")) continue;
			// For example /cyderix/views/ProjectViewTest.class becomes
			// cyderix.views.ProjectViewTest: the leading slash and .class are cut and slashes
			// turned to dots.
			String cn = p.substring(1, p.length() - ".class".length()).replace('/', '.');
			// The dot in the match keeps a filter of ProjectViewTest from also selecting
			// OtherProjectViewTest.
			if (filter != null && !filter.isEmpty() && !cn.endsWith("." + filter)) continue;
			Class<?> c = host.loadClass(cn);
			if (java.util.Arrays.stream(c.getMethods()).anyMatch(m -> m.isAnnotationPresent(org.junit.Test.class))) classes.add(c); // not actions such as AddScriptUnitTest
		}
		classes.sort((a, b) -> a.getName().compareTo(b.getName()));
		JUnitCore core = new JUnitCore();
		core.addListener(new RunListener() {
			@Override public void testStarted(Description d) { System.out.println("[test] " + d.getDisplayName()); }
			// JUnit calls testFinished for failed tests too, after testFailure, so the decrement
			// there cancels this increment.
			@Override public void testFinished(Description d) { passedSoFar++; }
			@Override public void testFailure(Failure f) {
				passedSoFar--; failedSoFar++;
				System.out.println("[FAIL] " + f.getTestHeader() + ": " + f.getMessage());
				System.out.println(f.getTrace());
			}
		});
		Result r = core.run(classes.toArray(new Class<?>[0]));
		int failed = r.getFailureCount();
		int passed = r.getRunCount() - failed;
		System.out.println(passed + " passed, " + failed + " failed" + (r.getIgnoreCount() > 0 ? ", " + r.getIgnoreCount() + " skipped" : ""));
		// A run with zero tests also returns 1, so a filter that matches nothing counts as a
		// failure.
		return (failed == 0 && r.getRunCount() > 0) ? 0 : 1;
	}

	private volatile int passedSoFar, failedSoFar;

	private static void dumpThreads() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			System.out.println("\"" + e.getKey().getName() + "\"");
			for (StackTraceElement el : e.getValue()) System.out.println("    at " + el);
		}
	}

	private void startWatchdog(long seconds) {
		Thread t = new Thread(() -> {
			try { Thread.sleep(seconds * 1000); } catch (InterruptedException e) { return; }
			System.out.println("[harness] TIMEOUT after " + seconds + " s, thread dump:");
			dumpThreads();
			// The test still running when time ran out is counted as one more failure.
			System.out.println(passedSoFar + " passed, " + (failedSoFar + 1) + " failed");
			Runtime.getRuntime().halt(124);
		}, "cyderix-test-watchdog");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display d = PlatformUI.getWorkbench().getDisplay();
			// syncExec runs the close on the UI thread, since stop may be called from another
			// thread.
			d.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
