package com.midanix.ServerGroupFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs version 3.0 as its users do, against the stand-in servers of stubs/sample. */
public class ServerGroupFunctionsTest {
	/**
	 * Set once by loadServers and read by every test; the folder is also each run's working
	 * directory.
	 */
	private static Path dataDir;

	@BeforeClass
	public static void loadServers() throws Exception {
		dataDir = ProgramRun.servers("arsrv1", "127.0.0.1");
	}

	@Test
	public void versionPrintsAppAndVersion() throws Exception {
		ProgramRun run = ProgramRun.run(dataDir, "-v");
		// Passing the output as the message shows the whole run when the check fails.
		assertTrue(run.output, run.output.contains("APLServerGroupFunctions 3.0"));
		assertEquals(0, run.exitCode);
	}

	@Test
	public void helpPrintsUsage() throws Exception {
		ProgramRun run = ProgramRun.run(dataDir, "-h");
		assertTrue(run.output, run.output.contains("java -jar APLServerGroupFunctions.jar -x <server> -u <user>"));
	}

	@Test
	public void missingServerOrUserExitsWithUsage() throws Exception {
		ProgramRun run = ProgramRun.run(dataDir, "-u", "Demo");
		// Giving a user without -x is enough to end the run with usage and exit code 1.
		assertTrue(run.output, run.output.contains("Required attribute not provided"));
		assertEquals(1, run.exitCode);
	}

	@Test
	public void wrongPasswordFailsLogin() throws Exception {
		ProgramRun run = ProgramRun.run(dataDir, "-x", "arsrv1", "-u", "Demo", "-p", "wrong");
		assertTrue(run.output, run.output.contains("Error Logging into arsrv1"));
		assertEquals(1, run.exitCode);
	}

	@Test
	public void reportsServerGroupOfServerBefore9WithConfigFileAmongOptions() throws Exception {
		Path config = dataDir.resolve("user.properties");
		// The user comes from the file, while the password and the server stay on the command line
		// on either side of -c, so options before and after it must both be read.
		Files.writeString(config, "user=Demo\n");
		String out = ProgramRun.run(dataDir, "-p", "demo", "-c", config.toString(), "-x", "arsrv1").output;
		// arsrv2 runs Approval Server, Business Rules Engine and CMDB but not Administration, so
		// the warning names those three in the order they are listed.
		assertTrue(out, out.contains("Server Information\nINFO  arsrv1\nINFO  \tAssigned Operations: Administration, Escalation\n"
				+ "INFO  arsrv2\nINFO  \tAssigned Operations: Approval Server, Archive, Business Rules Engine, CMDB, Normalization\n"
				+ "WARN  \tWARNING, you have Approval Server, Business Rules Engine, CMDB running on this server, but it's not also running Administration"));
		// In these lines, an operation is logged at WARN exactly when its server is not that
		// operation's primary, and an operation with no server reads Not Assigned.
		assertTrue(out, out.contains("INFO  \tAdministration: arsrv1 Primary Server: true\n"
				+ "WARN  \tApproval Server: arsrv2 Primary Server: false\n"
				+ "WARN  \tArchive: arsrv2 Primary Server: false\n"
				+ "WARN  \tBusiness Rules Engine: arsrv2 Primary Server: false\n"
				+ "INFO  \tCMDB: arsrv2 Primary Server: true\n"
				+ "WARN  \tEscalation: arsrv1 Primary Server: false (Currently Disabled via Global Option)\n"
				+ "INFO  \tFull Text Index: Not Assigned\nINFO  Services:\n"));
		assertTrue(out, out.contains("\tAdministration: arsrv2 Primary Server: false\n"));
	}

	@Test
	public void serviceOnItsOperationsPrimaryServerIsPrimary() throws Exception {
		String out = ProgramRun.run(dataDir, "-x", "arsrv1", "-u", "Demo", "-p", "demo").output;
		assertTrue(out, out.contains("Services:\nWARN  \tAdministration: arsrv2 Primary Server: false\n"
				+ "INFO  \tEscalation: arsrv2 Primary Server: true\n"));
	}

	@Test
	public void reportsServerGroupOf9AndLaterOverJmx() throws Exception {
		Path config = dataDir.resolve("debug.properties");
		// The default logging at DEBUG, which logs each JMX connection that is tried
		Files.writeString(config, "server=127.0.0.1\nuser=Demo\npass=demo\n"
				+ Files.readString(Path.of("src/main/resources/log4j.properties")).replace("INFO", "DEBUG"));
		String out = ProgramRun.runWithEndpoints(dataDir, "-c", config.toString()).output;
		for (String member : new String[] { "127.0.0.1", "127.0.0.2", "127.0.0.3" })
			assertEquals(out, 1, out.split("Establishing connection to service:jmx:rmi://" + member + "/", -1).length - 1);
		assertTrue(out, out.contains("INFO  127.0.0.1\nINFO  \tAssigned Operations: Administration, Escalation, Full Text Index\n"
				+ "INFO  \tServers in Server Group: 127.0.0.1, 127.0.0.2, 127.0.0.3\nINFO  \tCoordinator: 127.0.0.1\n"
				+ "INFO  127.0.0.2\nINFO  \tAssigned Operations: Approval Server, Archive, CMDB\n"
				+ "WARN  \tWARNING, you have Approval Server, CMDB running on this server, but it's not also running Administration"));
		assertTrue(out, out.contains("INFO  127.0.0.3\nWARN  \tUnable to connect to server\n"));
		assertTrue(out, out.contains("INFO  \tAdministration: 127.0.0.1 Primary Server: true\n"
				+ "WARN  \tApproval Server: 127.0.0.2 Primary Server: false\n"));
	}
}
