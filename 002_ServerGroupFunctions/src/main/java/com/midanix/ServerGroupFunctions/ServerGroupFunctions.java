/*
 * Lists which server group operations each member of an AR System server group handles. main fills
 * the static settings through processConfig, logs in with ARServerUser and branches on the
 * server's major version. For version 9 and lower it reads the operation tables with SQL and
 * decodes each server's opFlags string. For later versions it queries JMX, first on the given
 * server for the member list kept in serverNames, then on each member for its handled components.
 * Every message goes through output, which appends to outputFile when one is set and otherwise
 * prints to standard out.
 */
package com.midanix.ServerGroupFunctions;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.SQLResult;
import com.bmc.arsys.api.Value;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class ServerGroupFunctions {

	/**
	 * Empty means output prints to standard out; any other value makes every output call append to
	 * this file.
	 */
	static String outputFile = "";
	static String intro = "Sample Utilities - http://utilities.example";
	static String app = "APLServerGroupFunctions";
	static String version = "2.0";

	static String server = "";
	static String user = "";
	static String pass = "";

	static String configFile = "APLServerGroupFunctions.properties";

	static String tcpPortS = "";
	/**
	 * Stays 0 unless tcpPortS parses as a number; the usage text describes an unset port as using
	 * the port mapper.
	 */
	static int tcpPort = 0;

	static boolean timestamp = false;

	/**
	 * When true, output also echoes each message to standard out with CRLF removed.
	 */
	static boolean debug = false;
	/**
	 * Filled by processJMX with the getServerList action, then walked by main to query each member
	 * in turn.
	 */
	static List<String> serverNames = new ArrayList<String>();

	public static void main(String[] args) {
		// Must run first: server, user, pass, tcpPort and outputFile are all read later and are
		// only set here.
		processConfig(args);

		if (server.equals("") || user.equals("")) {
			output("Required attribute not provided");
			giveSyntax(true);
			System.exit(1);
		}

		DateFormat dateFormat = new SimpleDateFormat("EEE MMMM d yyyy h:mm:ss a");
		output(dateFormat.format(new Date()));
		output(intro);
		output(app + " " + version);

		ARServerUser conn = new ARServerUser(user, pass, null, server, tcpPort);
		try {
			conn.login();
		} catch (ARException e) {
			output("Error Logging into " + server + ": " + e.getMessage() + "\r\n");
			System.exit(1);
		}

		// This local shadows the static version field; the banner above already printed the static
		// "2.0" before this line.
		int version = conn.getServerVersionMajor();
		if (version <= 9) {
			try {
				String svrGrpOp;
				int svrGrpOpNum;
				String svrGrpSvr;
				String svrGrpFlags;
				SQLResult sqlResult;
				List<List<Value>> contents;
				// Maps each position in a server's opFlags list to the operation name
				Map<Integer, String> opPlacement = new HashMap<Integer, String>();
				// Positive opNum values map to zero-based positions in opFlags, so opNum 1 becomes
				// index 0 and opNum 3 becomes index 2.
				String sql = "select operation, opNum FROM servgrp_op_mstr where opNum > 0 order by opNum";
				sqlResult = conn.getListSQL(sql, 0, false);
				contents = sqlResult.getContents();
				if (contents != null) {
					for (List<Value> row : contents) {
						svrGrpOp = row.get(0).toString();
						svrGrpOpNum = row.get(1).getIntValue();
						opPlacement.put(svrGrpOpNum - 1, svrGrpOp);
					}
				}

				// Operations with negative opNum are appended after the ranked ones in name order;
				// with five ranked operations, the first of these gets index 5.
				sql = "select operation FROM servgrp_op_mstr where opNum < 0 order by operation";
				sqlResult = conn.getListSQL(sql, 0, false);
				contents = sqlResult.getContents();
				if (contents != null) {
					for (List<Value> row : contents) {
						svrGrpOp = row.get(0).toString();
						opPlacement.put(opPlacement.size(), svrGrpOp);
					}
				}

				// Only servers whose flag string contains "1;" are returned, meaning at least one
				// operation is switched on.
				sql = "select serverName, opFlags from servgrp_board where opFlags like '%1;%'";
				sqlResult = conn.getListSQL(sql, 0, false);
				contents = sqlResult.getContents();
				if (contents != null) {
					// The first pass over all rows finds the server that runs Administration, so
					// the second pass can compare every server against it.
					String adminServer = "";
					for (List<Value> row : contents) {
						// Token i of the flag string lines up with opPlacement index i; for
						// example "0;1;0;" splits to three tokens and only index 1 is set.
						String[] tokens = row.get(1).toString().split(";");
						for (int i = 0; i < tokens.length; i++) {
							if (tokens[i].equals("1") && "Administration".equals(opPlacement.get(i))) {
								adminServer = row.get(0).toString();
							}
						}
					}
					// The second pass prints each server's switched-on operations in flag order.
					for (List<Value> row : contents) {
						svrGrpSvr = row.get(0).toString();
						svrGrpFlags = row.get(1).toString();
						output("Functions handled by '" + svrGrpSvr + "'");
						String[] tokens = svrGrpFlags.split(";");
						for (int i = 0; i < tokens.length; i++) {
							if (tokens[i].equals("1")) {
								String operation = opPlacement.get(i);

								// adminServer is the last server with Administration, found above
								// in all rows; a server that runs Administration is checked
								// against its own name.
								if (operation.equals("Administration")) {
									adminServer = svrGrpSvr;
								}

								// These three operations get a note when they run on a server
								// other than the one found running Administration.
								if ((operation.equals("Approval Server") || operation.equals("CMDB") || operation.equals("Business Rules Engine"))
										&& !svrGrpSvr.equals(adminServer)) {
									output("\t" + operation + " - This operation should be configured to run on same server as Administration ("
											+ adminServer + ")");
								} else {
									output("\t" + operation);
								}
							}
						}
					}
				} else {
					// No row matched the flag query, which is reported as not being in a server
					// group, with exit status 0.
					output(server + " is not a member of a Server Group");
					System.exit(0);
				}
			} catch (ARException e) {
				output("Error occurred when communicating with server '" + server
						+ "'");
				output(e.getMessage());
				System.exit(0);
			}
		} else if (version >= 9) {
			// The first call fills serverNames from the given server; each listed host is then
			// connected to separately to print its own functions.
			processJMX(server, "getServerList");
			for (String hostName : serverNames) {
				processJMX(hostName, "getServerFunctions");
			}
		}
	}

	/**
	 * When file is true the text goes through output and so follows outputFile; false prints
	 * straight to standard out, as used by processConfig for bad or help arguments.
	 */
	static void giveSyntax(boolean file) {
		String output = "";
		output += "java -jar APLServerGroupFunctions.jar -x <server> -u <user> [-c <configFile> -p <password> -t tpcPort -o <outputFile> -v -h]\r\n";
		output += "Required - only required in either config file or command line, but not both\r\n";
		output += "-x:\tThis is the server to connect to\r\n";
		output += "-u:\tUser used to connect to the servers\r\n";
		output += "Optional\r\n";
		output += "-c:\tConfig file to use, if undefined it looks at APLServerGroupFunctions.properties file\r\n";
		output += "-p:\tPassword of the user being used to connect\r\n";
		output += "-t:\tTCPPort to connect to server, uses port mapper if undefined\r\n";
		output += "-o:\tFile that you want the output to go to.  If undefined, it goes to APLServerGroupFunctions.log\r\n";
		output += "-v:\tIgnores all other inputs and provides Application and version information\r\n";
		output += "-h:\tIgnores all other inputs and provides this output\r\n";

		if (file) {
			output(output);
		} else {
			System.out.println(output);
		}
	}

	static void output(String s) {
		if (debug && s.trim() != "") {
			System.out.println("Output: " + s.replace("\r\n", ""));
		}
		// The file is reopened in append mode on every call, so repeated runs add to the same file
		// and each message ends with CRLF.
		if (outputFile != null && !outputFile.equals("")) {
			File f = new File(outputFile);
			FileWriter fstream = null;
			try {
				fstream = new FileWriter(f, true);
				BufferedWriter out = new BufferedWriter(fstream);
				out.write(s + "\r\n");
				out.flush();
				out.close();
			} catch (IOException e) {
				System.err.println("Error writing to " + outputFile + ":\r\n"
						+ e.getMessage());
			}
		} else {
			System.out.println(s);
		}
	}

	/**
	 * Arguments are scanned twice. The first pass only looks for -c, so the right config file is
	 * loaded. The second pass runs after loading, so command-line values override config values.
	 * Each pass skips the values of the options that the other pass reads, and stops at the first
	 * argument without a leading dash.
	 */
	static void processConfig(String[] args) {
		Properties config = new Properties();
		int i = 0;

		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];
			if (arg.equals("-c")) {
				if (i < args.length) {
					configFile = args[i++];
				}
			} else if (arg.equals("-x") || arg.equals("-u") || arg.equals("-p") || arg.equals("-t") || arg.equals("-o")) {
				i++;
			}
		}

		// A config value replaces the current default only when present and non-empty, and it is
		// trimmed first.
		try (FileInputStream configStream = new FileInputStream(configFile)) {
			config.load(configStream);

			if (config.getProperty("server") != null && !config.getProperty("server").equals("")) {
				server = config.getProperty("server").trim();
			}

			if (config.getProperty("user") != null && !config.getProperty("user").equals("")) {
				user = config.getProperty("user").trim();
			}

			if (config.getProperty("pass") != null && !config.getProperty("pass").equals("")) {
				pass = config.getProperty("pass").trim();
			}

			if (config.getProperty("tcpPort") != null && !config.getProperty("tcpPort").equals("")) {
				tcpPortS = config.getProperty("tcpPort").trim();
			}

			if (config.getProperty("outputFile") != null && !config.getProperty("outputFile").equals("")) {
				outputFile = config.getProperty("outputFile").trim();
			}
		} catch (IOException e) {
			// outputFile cannot have been set from the config by this point, so this message
			// always prints to standard out.
			output("Error opening config file, running purely on command line parameters.");
		}

		i = 0;
		// Unknown dash options are ignored without consuming a value; a known option missing its
		// value prints usage and exits with status 1.
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];
			if (arg.equals("-c")) {
				i++;
			} else if (arg.equals("-x")) {
				if (i < args.length) {
					server = args[i++];
				} else {
					giveSyntax(false);
					System.exit(1);
				}
			} else if (arg.equals("-u")) {
				if (i < args.length) {
					user = args[i++];
				} else {
					giveSyntax(false);
					System.exit(1);
				}
			} else if (arg.equals("-p")) {
				if (i < args.length) {
					pass = args[i++];
				} else {
					giveSyntax(false);
					System.exit(1);
				}
			} else if (arg.equals("-t")) {
				if (i < args.length) {
					tcpPortS = args[i++];
				} else {
					giveSyntax(false);
					System.exit(1);
				}
			} else if (arg.equals("-o")) {
				if (i < args.length) {
					outputFile = args[i++];
				} else {
					giveSyntax(false);
					System.exit(1);
				}
			} else if (arg.equals("-v")) {
				// Both the version and help options exit with status 1 right after printing,
				// before any connection is made.
				System.out.println(intro);
				System.out.println(app + " " + version);
				System.exit(1);
			} else if (arg.equals("--help") || arg.equals("-?") || arg.equals("-h")) {
				giveSyntax(false);
				System.exit(1);
			}
		}

		// Parsing happens after both passes so a -t value overrides the config; a non-numeric
		// value leaves tcpPort at 0.
		try {
			if (!tcpPortS.equalsIgnoreCase("")) {
				tcpPort = Integer.parseInt(tcpPortS.trim());
			}
		} catch (Exception e) {
			output("Error processing TCP Port, using Port Mapper\r\n");
		}
	}

	/**
	 * action is either "getServerList" or "getServerFunctions"; any other string only connects,
	 * scans the MBeans and closes.
	 */
	static void processJMX(String serverName, String action) {
		JMXServiceURL url = null;
		try {
			// Both the RMI host and the JNDI registry use serverName, with the registry on port
			// 61500 under the name ARServer.
			url = new JMXServiceURL("service:jmx:rmi://" + serverName + "/"
					+ "jndi/rmi://" + serverName + ":61500/ARServer");
		} catch (MalformedURLException e) {
			output("Cannot connect to service on '" + serverName + "':\r\n"
					+ e.getMessage());
			System.exit(1);
		}

		JMXConnector jmxc = null;
		MBeanServerConnection mbsc = null;
		String[] domains = null;

		try {
			// Credentials are sent only when user is non-empty and pass is non-null; otherwise the
			// connection is made with no environment.
			if (user != null && pass != null && !user.equals("")) {
				Hashtable<String, String[]> idpw = new Hashtable<String, String[]>();
				String[] credentials = { user, pass };
				idpw.put(JMXConnector.CREDENTIALS, credentials);
				jmxc = JMXConnectorFactory.connect(url, idpw);
			} else {
				jmxc = JMXConnectorFactory.connect(url, null);
			}

			mbsc = jmxc.getMBeanServerConnection();
			domains = mbsc.getDomains();
			Arrays.sort(domains);

			// Copying into a TreeSet gives a sorted, repeatable order; only MBeans with type
			// Domain and name ServerGroup are acted on.
			Set<ObjectName> names = new TreeSet<ObjectName>(mbsc.queryNames(null, null));
			for (ObjectName name : names) {
				String curType = name.getKeyProperty("type");
				String curName = name.getKeyProperty("name");

				if (curType != null && curType.equals("Domain") && curName.equals("ServerGroup")) {
					try {
						if (action.equals("getServerList")) {
							Object attributeServerListObject = mbsc.getAttribute(name, "ServerList");
							if (attributeServerListObject instanceof LinkedList<?>) {
								LinkedList<String> serverList = (LinkedList<String>) attributeServerListObject;
								for (String memberNode : serverList) {
									// Takes the text between "host=" and the first comma; for a
									// string such as "host=alpha,port=1" this yields "alpha".
									String hostName = memberNode.substring(memberNode.indexOf("host=") + 5, memberNode.indexOf(",")).trim();
									serverNames.add(hostName);
								}
							} else if (attributeServerListObject == null) {
								// A missing list ends the whole run with status 0, so the member
								// loop in main never starts.
								output(serverName + " is not a member of a Server Group");
								System.exit(0);
							} else {
								output("Not expected class type: " + attributeServerListObject.getClass());
							}
						} else if (action.equals("getServerFunctions")) {
							Object attributeComponentHandledByCurrentServerObject = mbsc.getAttribute(name, "ComponentHandledByCurrentServer");

							// Only an ArrayList is accepted here; any other list type falls
							// through to the unexpected class message.
							if (attributeComponentHandledByCurrentServerObject instanceof ArrayList<?>) {
								List<String> handledList = (List<String>) attributeComponentHandledByCurrentServerObject;
								output("Functions handled by '" + serverName + "'");
								for (String function : handledList) {
									output("\t" + function);
								}
							} else if (attributeComponentHandledByCurrentServerObject == null) {
								output(serverName + " is not a member of a Server Group");
							} else {
								output("Not expected class type: " + attributeComponentHandledByCurrentServerObject.getClass());
							}
						}
					} catch (AttributeNotFoundException e) {
						// Any attribute failure exits with status 1, so members after this one are
						// not reported.
						output("Unable to find attribute 'activeSessions':\r\n" + e.getMessage());
						System.exit(1);
					} catch (InstanceNotFoundException e) {
						output("Instance Not Found:\r\n" + e.getMessage());
						System.exit(1);
					} catch (MBeanException e) {
						output("MBean Exception:\r\n" + e.getMessage());
						System.exit(1);
					} catch (ReflectionException e) {
						output("Reflection Exception:\r\n" + e.getMessage());
						System.exit(1);
					}
				}
			}
		} catch (IOException e) {
			// Connection failures land here, since JMXConnectorFactory.connect throws IOException.
			output("IO Error while communication with server:\r\n"+ e.getMessage());
			System.exit(1);
		}

		// jmxc is never null here because every earlier failure path has already exited; errors
		// while closing are ignored.
		try {
			jmxc.close();
		} catch (IOException e) {
		}
	}
}
