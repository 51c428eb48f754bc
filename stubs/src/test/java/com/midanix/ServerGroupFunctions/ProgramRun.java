package com.midanix.ServerGroupFunctions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * Test helper: runs a program's main in its own JVM (it calls System.exit and keeps static state)
 * against stand-in servers loaded from stubs/sample, and starts ServerGroup JMX endpoint stand-ins.
 */
public final class ProgramRun {
	private static final String SAMPLE = "../stubs/sample/";
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";
	private static final String CLASS_PATH = System.getProperty("java.class.path");

	public final String output;
	public final int exitCode;

	private ProgramRun(String output, int exitCode) {
		this.output = output;
		this.exitCode = exitCode;
	}

	/** @return a new data folder holding each named server, loaded from its sample script as user Demo */
	public static Path servers(String... names) throws Exception {
		Path dataDir = Files.createTempDirectory("arsys");
		for (String name : names)
			RunScript.execute("jdbc:h2:file:" + dataDir.resolve(name), "Demo", "demo", SAMPLE + name + ".sql", StandardCharsets.UTF_8, false);
		return dataDir;
	}

	/** Runs the program in dataDir, which is also its working directory, and waits for it to end. */
	public static ProgramRun run(Path dataDir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(JAVA, "-Darsys.dataDir=" + dataDir, "-cp", CLASS_PATH,
				"com.midanix.ServerGroupFunctions.ServerGroupFunctions"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).directory(dataDir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new ProgramRun(output, process.waitFor());
	}

	/** Runs the program like run, while the endpoint stand-ins of sample members 127.0.0.1 and 127.0.0.2 listen. */
	public static ProgramRun runWithEndpoints(Path dataDir, String... args) throws Exception {
		Process first = endpoint("127.0.0.1");
		try {
			Process second = endpoint("127.0.0.2");
			try {
				return run(dataDir, args);
			}
			finally {
				second.destroy();
			}
		}
		finally {
			first.destroy();
		}
	}

	private static Process endpoint(String member) throws IOException {
		Process process = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "arserver.ServerGroupEndpoint", SAMPLE + "endpoint-" + member + ".properties")
				.redirectErrorStream(true).start();
		String line = process.inputReader().readLine();
		if (line == null || !line.contains("listening")) {
			process.destroy();
			throw new IOException("Endpoint " + member + " did not start: " + line);
		}
		return process;
	}
}
