package cyderix.tests;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-ins of stubs/ (the jar named by -Dcyderix.stubs.jar) as child processes on
 * loopback ports and stops them when the test run ends.
 */
public class Stubs {

	private static final List<Process> started = new ArrayList<>();

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> started.forEach(Process::destroyForcibly)));
	}

	/** Starts the stand-in's main class and returns the port it prints as "listening on PORT". */
	public static int start(String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("cyderix.stubs.jar"), mainClass));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		started.add(p);
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("listening on ")) {
			System.out.println("[stub] " + line);
		}
		if (line == null) {
			throw new IllegalStateException(mainClass + " did not start");
		}
		Thread drain = new Thread(() -> out.lines().forEach(l -> System.out.println("[stub] " + l)));
		drain.setDaemon(true);
		drain.start();
		return Integer.parseInt(line.substring("listening on ".length()).trim());
	}

	public static void stopAll() {
		started.forEach(p -> p.destroyForcibly().onExit().join());
		started.clear();
	}
}
