/*
 * Runs the program's main in a separate JVM through ProgramRun for each test, against one data
 * folder loaded once with arsrv1 and 127.0.0.1. It checks the plain report of which functions each
 * server handles, printed on standard output or written to the file that -o names.
 */
package com.midanix.ServerGroupFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs version 2.0 as its users do, against the stand-in servers of stubs/sample. */
public class ServerGroupFunctionsTest {
	/**
	 * The expected end of the arsrv1 report: arsrv2's operations come first, and each of CMDB,
	 * Approval Server and Business Rules Engine carries a note naming arsrv1, the server that
	 * handles Administration.
	 */
	private static final String ARSRV1_REPORT = "Functions handled by 'arsrv2'\n\tArchive\n"
			+ "\tCMDB - This operation should be configured to run on same server as Administration (arsrv1)\n"
			+ "\tApproval Server - This operation should be configured to run on same server as Administration (arsrv1)\n"
			+ "\tBusiness Rules Engine - This operation should be configured to run on same server as Administration (arsrv1)\n"
			+ "\tNormalization\nFunctions handled by 'arsrv1'\n\tAdministration\n\tEscalation\n";
	private static Path dataDir;

	@BeforeClass
	public static void loadServers() throws Exception {
		dataDir = ProgramRun.servers("arsrv1", "127.0.0.1");
	}

	@Test
	public void versionPrintsAppAndVersion() throws Exception {
		assertTrue(ProgramRun.run(dataDir, "-v").output.contains("APLServerGroupFunctions 2.0"));
	}

	@Test
	public void helpPrintsUsage() throws Exception {
		String out = ProgramRun.run(dataDir, "-h").output;
		assertTrue(out, out.contains("java -jar APLServerGroupFunctions.jar -x <server> -u <user>"));
	}

	@Test
	public void missingServerOrUserExitsWithUsage() throws Exception {
		// Giving the server without a user must also end with usage and exit code 1.
		ProgramRun run = ProgramRun.run(dataDir, "-x", "arsrv1");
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
	public void reportsFunctionsOfServerBefore9() throws Exception {
		String out = ProgramRun.run(dataDir, "-x", "arsrv1", "-u", "Demo", "-p", "demo").output;
		// Line endings are normalized first so the comparison holds whatever separator the
		// platform writes, and the report must follow the version line directly.
		assertTrue(out, out.replace("\r\n", "\n").endsWith("APLServerGroupFunctions 2.0\n" + ARSRV1_REPORT));
	}

	@Test
	public void writesReportToOutputFileWithConfigFileAmongOptions() throws Exception {
		Path config = dataDir.resolve("user.properties");
		Files.writeString(config, "user=Demo\npass=demo\n");
		Path report = dataDir.resolve("report.log");
		String out = ProgramRun.run(dataDir, "-x", "arsrv1", "-c", config.toString(), "-o", report.toString()).output;
		// With -o the report goes to the file and not to standard output, while the config file
		// still supplies the user and the password.
		assertTrue(out, !out.contains("Functions handled by"));
		assertTrue(Files.readString(report).replace("\r\n", "\n").endsWith(ARSRV1_REPORT));
	}

	@Test
	public void reportsFunctionsOfEveryMemberOverJmx() throws Exception {
		String out = ProgramRun.runWithEndpoints(dataDir, "-x", "127.0.0.1", "-u", "Demo", "-p", "demo").output;
		assertTrue(out, out.contains("Functions handled by '127.0.0.1'\n\tAdministration\n\tEscalation\n\tFull Text Index\n"
				+ "Functions handled by '127.0.0.2'\n\tCMDB\n\tApproval Server\n\tArchive\n"));
	}
}
