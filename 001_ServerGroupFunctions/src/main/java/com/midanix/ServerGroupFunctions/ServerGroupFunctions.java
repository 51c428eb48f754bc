/*
 * Logs into one AR server and reports which servers of its server group hold which operations and
 * services, plus group members and coordinator. main reads settings through processConfig, then
 * fills the shared static lists from the ranking, configuration-setting and service forms and from
 * SQL on the server group tables. Servers, operations and services enter their lists only through
 * getServer, getOperation and getService, which reuse an equal entry before adding a new one. On
 * major version 9 or later each known server is then visited through processJMX, which may
 * register further members that are visited in turn. Finally the lists are sorted and logged.
 */
package com.midanix.ServerGroupFunctions;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Form;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.SQLResult;
import com.bmc.arsys.api.Value;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Reports which servers of an AR System server group handle which operations
 * and services. For 9.0 and later servers the group members and operations are
 * read over JMX, for older servers from the server group tables.<br>
 * <br>
 * Classes Involved<br>
 * Operation - container for operation information<br>
 * Server - container for server information<br>
 * Service - container for service information<br>
 */
public class ServerGroupFunctions {
	private static Logger		logger			= Logger.getLogger(ServerGroupFunctions.class);
	/**
	 * Logged with the application name and version at startup and by the -v option.
	 */
	private static String		intro			= "Sample Toolworks - http://toolworks.example";
	private static String		app				= "APLServerGroupFunctions";
	private static String		version			= "3.0";

	/**
	 * Connection settings start empty and are set by processConfig, first from the config file and
	 * then from command-line options; main treats an empty server or user as missing.
	 */
	private static String		server			= "";
	private static String		user			= "";
	private static String		pass			= "";
	private static String		configFile		= "APLServerGroupFunctions.properties";
	/**
	 * Raw port text from the file or -t; it is parsed into tcpPort only after both sources are
	 * read.
	 */
	private static String		tcpPortS		= "";
	/**
	 * Stays 0 when no port is given or the text fails to parse, and is passed to ARServerUser as
	 * is.
	 */
	private static int			tcpPort			= 0;

	/**
	 * Every server the report knows of; getServer is the only method that adds to it, so it keeps
	 * discovery order until main sorts it for output.
	 */
	private static List<Server>	serverList		= new ArrayList<Server>();
	/**
	 * Servers queued for a JMX visit; main's loop adds to it only servers that are neither queued
	 * nor already processed.
	 */
	private static List<Server>	toProcesServerList		= new ArrayList<Server>();
	private static List<Operation>	operationList	= new ArrayList<Operation>();
	private static List<Service>	serviceList		= new ArrayList<Service>();
	/**
	 * Names of servers already visited over JMX; the main loop stops once this list is as long as
	 * serverList.
	 */
	private static List<String>		processedServers	= new ArrayList<String>();
	/**
	 * Operation names left out of the "Operations and the assigned Servers" listing.
	 */
	private static List<String>		skipOperationList	= new ArrayList<String>();

	/**
	 * JMX ports read from the configuration settings, without repeats; processJMX tries them in
	 * this order and uses 61500 only when the list is empty.
	 */
	private static List<String>		jmxPortList	= new ArrayList<String>();

	/**
	 * Maps a configuration setting name to the operation it marks as disabled when that setting's
	 * value is "T".
	 */
	private static Map<String, String>	disableOperationMap	= new HashMap<String, String>();

	/**
	 * main method
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		// Settings must be complete before logging is configured and before the required-value
		// check below; messages logged inside processConfig are written before this log4j
		// configuration is applied.
		processConfig(args);
		// The same properties file supplies both the connection settings and the log4j
		// configuration.
		PropertyConfigurator.configure(configFile);

		// Only server and user are required; an empty password is passed to the login as is.
		if (server.equals("") || user.equals("")) {
			logger.error("Required attribute not provided");
			giveSyntax();
			System.exit(1);
		}

		skipOperationList.add("E-Mail Engine");
		skipOperationList.add("Normalization");

		disableOperationMap.put("Disable-Admin-Ops-Global", "Administration");
		disableOperationMap.put("Disable-Archive-Global", "Archive");
		disableOperationMap.put("Disable-Escalations-Global", "Escalation");

		logger.info(intro);
		logger.info(app + " " + version);
		// A tcpPort of 0 means no explicit port was given.
		ARServerUser conn = new ARServerUser(user, pass, null, server, tcpPort);
		try {
			conn.login();
		}
		catch (ARException e) {
			logger.error("Error Logging into " + server + ": " + e.getMessage());
			System.exit(1);
		}
		try {
			// The ranking form is located by these field IDs rather than by name, and the first
			// form returned is used.
			int operationID = 731;
			int serverID = 732;
			int rankID = 733;
			int[] fieldIDs = { operationID, serverID, rankID };
			List<Form> formList = conn.getListFormObjects(0L, 1025, null, fieldIDs, null);
			if (formList != null && !formList.isEmpty()) {
				String formName = formList.get(0).getName();

				// Only entries whose rank field has a value are read.
				QualifierInfo qual = conn.parseQualification(formName, "'" + rankID + "' != $NULL$");
				List<Entry> entryList = conn.getListEntryObjects(formName, qual, 0, 0, null, fieldIDs, false, null);
				if (entryList != null) {
					for (Entry entry : entryList) {
						Value operationValue = entry.get(operationID);
						if (operationValue != null) {
							if (operationValue.getDataType() == DataType.CHAR) {

								Operation operation = getOperation(operationValue.toString());
								// Each ranked row records the server and its rank on the operation
								// and also registers the server, so it appears in the report and,
								// on 9.0 or later, is visited over JMX.
								operation.addServer(entry.get(serverID).toString(), entry.get(rankID).getIntValue());
								getServer(entry.get(serverID).toString());
							}
						}
					}
				}
				else {
					logger.error("No Operations are Ranked");
				}
			}
			else {
				logger.error("Error getting Operation Ranking: No Form with proper field id's exists");
			}
		}
		catch (ARException e) {
			logger.error("Error getting Operation Ranking: " + e.getMessage());
		}

		try {
			int configurationNameID = 3204;
			int configurationValueID = 3205;
			int[] fieldIDs = { configurationNameID, configurationValueID };
			List<Form> formList = conn.getListFormObjects(0L, 1025, null, fieldIDs, null);
			if (formList != null && !formList.isEmpty()) {
				String formName = null;
				for (Form form : formList) {
					// The form with this exact name is preferred; otherwise the first form
					// carrying both field IDs is used.
					if (form.getName().equals("AR System Configuration Setting")) {
						formName = form.getName();
						break;
					}
				}
				if (formName == null) {
					formName = formList.get(0).getName();
				}
				// Only settings whose name starts with "Disable" are fetched, and only those
				// listed in disableOperationMap have any effect.
				QualifierInfo qual = conn.parseQualification(formName, "'" + configurationNameID + "' LIKE \"Disable%\"");
				List<Entry> entryList = conn.getListEntryObjects(formName, qual, 0, 0, null, fieldIDs, false, null);
				if (entryList != null) {
					for (Entry entry : entryList) {
						Value config = entry.get(configurationNameID);
						Value configValue = entry.get(configurationValueID);
						// A setting counts only when both name and value are character values and
						// the value is exactly "T"; any other value leaves the operation enabled.
						if (config != null && config.getDataType() == DataType.CHAR && configValue != null && configValue.getDataType() == DataType.CHAR && configValue.toString().equals("T")) {
							String configuration = config.toString();
							if (disableOperationMap.containsKey(configuration)) {
								Operation operation = getOperation(disableOperationMap.get(configuration));
								operation.setDisabled(true);
							}
						}
					}
				}
				// Reuses the same form to collect every configured JMX port; a port listed on
				// several entries is kept once.
				qual = conn.parseQualification(formName, "'" + configurationNameID + "' = \"JMXPort\"");

				entryList = conn.getListEntryObjects(formName, qual, 0, 0, null, fieldIDs, false, null);
				if (entryList != null) {
					for (Entry entry : entryList) {
						Value configValue = entry.get(configurationValueID);
						if (configValue != null && configValue.getDataType() == DataType.CHAR) {
							String config = configValue.toString();
							if (!jmxPortList.contains(config))
								jmxPortList.add(config);
						}
					}
				}
			}
			else {
				logger.error("Error getting Configuration Settings form: No Form with proper field id's exists");
			}
		}
		catch (ARException e) {
			logger.error("Error getting Configuration Settings: " + e.getMessage());
		}

		try {
			int serviceNameID = 1434;
			int serverNameID = 1435;
			int serviceStatusID = 1436;
			// The status field is used only in the qualification and is not fetched.
			int[] fieldIDs = { serviceNameID, serverNameID };
			List<Form> formList = conn.getListFormObjects(0L, 1025, null, fieldIDs, null);
			if (formList != null && !formList.isEmpty()) {
				String formName = formList.get(0).getName();

				// Only services whose status is "Active" are read, so a service absent here is
				// never created in serviceList.
				QualifierInfo qual = conn.parseQualification(formName, "'" + serviceStatusID + "' = \"Active\"");
				List<Entry> entryList = conn.getListEntryObjects(formName, qual, 0, 0, null, fieldIDs, false, null);
				if (entryList != null) {
					for (Entry entry : entryList) {
						Value value = entry.get(serviceNameID);
						if (value != null) {
							if (value.getDataType() == DataType.CHAR) {
								Service service = getService(value.toString());
								service.setServerName(entry.get(serverNameID).toString());
							}
						}
					}
				}
				else {
					logger.error("No Services are active");
				}
			}
			else {
				logger.error("Error getting Service Whiteboard form: No Form with proper field id's exists");
			}
		}
		catch (ARException e) {
			logger.error("Error getting Service Whiteboard: " + e.getMessage());
		}

		try {
			int serviceNameID = 1434;
			int serverNameID = 1435;
			int serviceStatusID = 1436;
			int[] fieldIDs = { serviceNameID, serverNameID };
			List<Form> formList = conn.getListFormObjects(0L, 1025, null, fieldIDs, null);
			if (formList != null && !formList.isEmpty()) {
				String formName = formList.get(0).getName();

				QualifierInfo qual = conn.parseQualification(formName, "'" + serviceStatusID + "' = \"Active\"");
				List<Entry> entryList = conn.getListEntryObjects(formName, qual, 0, 0, null, fieldIDs, false, null);
				if (entryList != null) {
					for (Entry entry : entryList) {
						Value value = entry.get(serviceNameID);
						if (value != null) {
							if (value.getDataType() == DataType.CHAR) {
								Service service = getService(value.toString());
								service.setServerName(entry.get(serverNameID).toString());
							}
						}
					}
				}
				else {
					logger.error("No Services are active");
				}
			}
			else {
				logger.error("Error getting Service Whiteboard form: No Form with proper field id's exists");
			}
		}
		catch (ARException e) {
			logger.error("Error getting Service Whiteboard: ERROR: " + e.getMessage());
		}


		// the opFlags ranking is only read for pre 9.0 servers
		int version = conn.getServerVersionMajor();
		try {
			// Maps a zero-based position in the opFlags string to the operation name at that
			// position.
			Map<Integer, String> opPlacement = new HashMap<Integer, String>();

			// Numbered operations are stored at key opNum - 1, so opNum values 1, 2 and 3 land at
			// keys 0, 1 and 2.
			String sql = "select operation, opNum FROM servgrp_op_mstr where opNum > 0 order by opNum";
			SQLResult sqlResult = conn.getListSQL(sql, 0, false);
			List<List<Value>> contents = sqlResult.getContents();
			if (contents != null) {
				for (List<Value> row : contents) {
					Operation operation = getOperation(row.get(0).toString());
					operation.setPlacement(row.get(1).getIntValue());

					opPlacement.put(operation.getPlacement() - 1, operation.getOperationName());

				}
			}
			// Each operation with a negative opNum takes the next free key, in alphabetical order:
			// with keys 0 to 2 in use, the first such operation gets placement 3 and key 3.
			sql = "select operation FROM servgrp_op_mstr where opNum < 0 order by operation";
			sqlResult = conn.getListSQL(sql, 0, false);
			contents = sqlResult.getContents();
			if (contents != null) {
				for (List<Value> row : contents) {
					Operation operation = getOperation(row.get(0).toString());
					operation.setPlacement(opPlacement.size());

					// operations without a number are placed after the numbered ones
					opPlacement.put(opPlacement.size(), operation.getOperationName());
				}
			}

			// Only rows whose flag string contains a "1;" are returned, that is servers holding at
			// least one operation.
			sql = "select serverName, opFlags from servgrp_board where opFlags like '%1;%'";
			sqlResult = conn.getListSQL(sql, 0, false);
			contents = sqlResult.getContents();
			if (contents != null) {
				for (List<Value> row : contents) {
					String serverName = row.get(0).toString();
					String flags = row.get(1).toString();
					// This local server shadows the static server name inside the loop.
					Server server = getServer(serverName);
					// On 9.0 or later the row only registers the server; its operations are filled
					// in later from JMX.
					if (version < 9) {
						// Each token lines up with an opPlacement key, so for flags "0;1;0;" only
						// token 1 is "1" and the server gets the operation at key 1, the one with
						// opNum 2.
						String[] tokens = flags.split(";");
						for (int i = 0; i < tokens.length; i++) {
							if (tokens[i].equals("1")) {
								String operationName = opPlacement.get(i);
								Operation operation = getOperation(operationName);
								server.addOperation(operation);
							}
						}
					}

				}
			}
			else {
				// Here server is the static connection name, since the loop's local variable is
				// out of scope.
				logger.info(server + " is not a member of a Server Group");
			}
		}
		catch (ARException e) {
			logger.error("Error occurred when communicating with server '" + server + "': " + e.getMessage());
		}

		// 9.0 and later servers are queried over JMX, which may add further servers
		if (version >= 9) {
			// processJMX can register new servers through getServer, so the loop repeats until
			// every server in serverList has been visited; with an empty serverList the body runs
			// once and exits.
			do {
				for (Server server : serverList) {
					// Queues only servers not already queued and not yet visited, so a server
					// found in a later pass is picked up in the next one.
					if (!toProcesServerList.contains(server) && !processedServers.contains(server.getServerName())) {
						toProcesServerList.add(server);
					}					
				}
				for (Server server : toProcesServerList) {
					// Each name is visited once, because it is added to processedServers right
					// after its visit whether or not the connection succeeded.
					if (!processedServers.contains(server.getServerName())) {
						processJMX(server.getServerName());
						processedServers.add(server.getServerName());
					}					
				}
			} while (processedServers.size() < serverList.size());
		}
		
		logger.info("");
		logger.info("Server Information");
		// Sorted with the comparator Server provides, so the output order no longer depends on
		// discovery order.
		Collections.sort(serverList, Server.sortName);
		

		// From here the local version holds the server's major version, not the application
		// version string.
		for (Server server : serverList) {
			logger.info(server.getServerName());
			// Before 9.0 the operations come from the server group tables, with no connection to
			// each member.
			if (version < 9 || server.isConnected()) {
				List<Operation> opList = server.getOperationList();
				if (opList != null && opList.size() > 0) {
					StringBuffer sb = new StringBuffer();
					for (Operation operation : opList) {
						sb.append(", " + operation.getOperationName());
					}
					// Each name is prefixed with ", ", so substring(2) drops the first separator:
					// "A" and "B" give ", A, B" and print as "A, B".
					logger.info("\tAssigned Operations: " + sb.toString().substring(2));
				}
				else {
					logger.info("\tNo Operations Assigned");
					
				}
				if (server.isSpecialNote()) {
					logger.warn("\tWARNING, you have " + server.getSpecialNote() + " running on this server, but it's not also running Administration, so you may experience issues");
				}
				List<String> grpList = server.getServerGroupList();
				if (grpList != null && grpList.size() > 0) {
					StringBuffer sb = new StringBuffer();
					for (String serverName : grpList) {
						sb.append(", " + serverName);
					}
					logger.info("\tServers in Server Group: " + sb.toString().substring(2));
				}
				if (server.getCoordinator() != null) {
					logger.info("\tCoordinator: " + server.getCoordinator());
				}
			}
			else {
				logger.warn("\tUnable to connect to server");
			}
		}

		logger.info("Operations and the assigned Servers:");
		Collections.sort(operationList, Operation.sortName);

		for (Operation operation : operationList) {
			// Operations in skipOperationList are still collected and used for services but are
			// not printed here.
			if (!skipOperationList.contains(operation.getOperationName())) {
				StringBuilder sb = new StringBuilder();
				sb.append("\t" + operation.getOperationName());
				if (operation.getOwningServer() != null) {
					sb.append(": " + operation.getOwningServer() + " Primary Server: " + operation.isPrimary(operation.getOwningServer()));
				}
				else {
					sb.append(": Not Assigned");
				}
				if (operation.isDisabled()) {
					sb.append(" (Currently Disabled via Global Option)");
				}
				// An operation whose owning server is not its primary is logged as a warning
				// rather than as info.
				if (operation.getOwningServer() != null && !operation.isPrimary(operation.getOwningServer())) {
					logger.warn(sb.toString());
				}
				else {
					logger.info(sb.toString());
				}
			}
		}
		if (serviceList != null && serviceList.size() > 0) {
			logger.info("Services:");
			Collections.sort(serviceList, Service.sortName);

			for (Service service : serviceList) {
				// The primary server is that of the ranked operation of the same name, looked up
				// without adding an operation to operationList.
				int ranked = operationList.indexOf(new Operation(service.getServiceName()));
				if (ranked >= 0)
					service.setPrimaryServerName(operationList.get(ranked).getPrimaryServer());
				// A service has a server name only if it was read as Active; otherwise it is
				// reported as not active on any server.
				if (service.getServerName() != null) {
					if (service.isOnPrimary()) {
						logger.info("\t" + service.getServiceName() + ": " + service.getServerName() + " Primary Server: " + service.isOnPrimary());
					}
					else {
						logger.warn("\t" + service.getServiceName() + ": " + service.getServerName() + " Primary Server: " + service.isOnPrimary());
					}
				}
				else {
					logger.warn("\t" + service.getServiceName() + ": Not Active on any server");
				}
			}
		}
	}

	/**
	 * used to give command line help
	 */
	static void giveSyntax() {
		// Builds the whole help text with platform line separators and logs it as one info
		// message.
		StringBuilder sb = new StringBuilder();
		sb.append("java -jar APLServerGroupFunctions.jar -x <server> -u <user> [-c <configFile> -p <password> -t tpcPort -v -h]" + System.lineSeparator());
		sb.append("Required - only required in either config file or command line, but not both" + System.lineSeparator());
		sb.append("-x:\tThis is the server to connect to" + System.lineSeparator());
		sb.append("-u:\tUser used to connect to the servers" + System.lineSeparator());
		sb.append("Optional" + System.lineSeparator());
		sb.append("-c:\tConfig file to use, if undefined it looks at " + "APLServerGroupFunctions.properties" + " file" + System.lineSeparator());
		sb.append("-p:\tPassword of the user being used to connect" + System.lineSeparator());
		sb.append("-t:\tTCPPort to connect to server, uses port mapper if undefined" + System.lineSeparator());
		sb.append("-v:\tIgnores all other inputs and provides Application and version information" + System.lineSeparator());
		sb.append("-h:\tIgnores all other inputs and provides this output" + System.lineSeparator());

		logger.info(sb.toString());
	}

	/**
	 * used to process config file information
	 * 
	 * @param args
	 *            command line arguments
	 */
	static void processConfig(String[] args) {
		Properties config = new Properties();
		int i = 0;
		// The first pass only looks for -c, so the config file is loaded before the command-line
		// values that override it in the second pass. The values of the other options are
		// skipped, and the pass stops at the first argument not starting with "-".
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];
			if (arg.equals("-c")) {
				if (i < args.length)
					configFile = args[i++];
			}
			else if (arg.equals("-x") || arg.equals("-u") || arg.equals("-p") || arg.equals("-t")) {
				i++;
			}
		}
		// A missing or unreadable file is not fatal; the values stay as they were and the command
		// line must supply them.
		try (FileInputStream configStream = new FileInputStream(configFile)) {
			config.load(configStream);
			// Blank properties are ignored and values are trimmed, so a blank entry never
			// overwrites a default.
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
		}
		catch (IOException e) {
			logger.error("Error opening config file, running purely on command line parameters.");
		}

		i = 0;

		// Options override values from the config file. A missing option value prints help and
		// exits with status 1, the value of -c is skipped, and unknown options are ignored.
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];
			if (arg.equals("-c")) {
				i++;
			}
			else if (arg.equals("-x")) {
				if (i < args.length)
					server = args[i++];
				else {
					giveSyntax();
					System.exit(1);
				}
			}
			else if (arg.equals("-u")) {
				if (i < args.length)
					user = args[i++];
				else {
					giveSyntax();
					System.exit(1);
				}
			}
			else if (arg.equals("-p")) {
				if (i < args.length)
					pass = args[i++];
				else {
					giveSyntax();
					System.exit(1);
				}
			}
			else if (arg.equals("-t")) {
				if (i < args.length)
					tcpPortS = args[i++];
				else {
					giveSyntax();
					System.exit(1);
				}
			}
			else if (arg.equals("-v")) {
				logger.info(intro);
				logger.info(app + " " + version);

				System.exit(0);
			}
			else if (arg.equals("--help") || arg.equals("-?") || arg.equals("-h")) {
				giveSyntax();
				System.exit(0);
			}
		}
		try {
			// A port that fails to parse leaves tcpPort at 0, and the login then proceeds without
			// an explicit port.
			if (!tcpPortS.equalsIgnoreCase(""))
				tcpPort = Integer.parseInt(tcpPortS.trim());
		}
		catch (Exception e) {
			logger.error("Error processing TCP Port, using Port Mapper");
		}
	}

	@SuppressWarnings("unchecked")
	static void processJMX(String serverName) {

		// Registers the server if it is new, so the object updated below is the same one held in
		// serverList.
		Server server = getServer(serverName);

		JMXConnector jmxc = null;
		MBeanServerConnection mbsc = null;

		String[] domains = null;

		String jmxPort = "61500";

		// Configured ports are tried in order and the first that connects is used; if none
		// connects, jmxc stays null and nothing is read.
		if (jmxPortList.size() > 0) {
			for (String curPort : jmxPortList) {
				jmxc = tryJMXConnection(serverName, curPort); 
				if (jmxc != null) {
					break;
				}
			}
		}
		else {
			jmxc = tryJMXConnection(serverName, jmxPort); 
		}
		
		try {
			if (jmxc != null) {
				mbsc = jmxc.getMBeanServerConnection();

				domains = mbsc.getDomains();
				Arrays.sort(domains);

				// Queries every MBean name on the server; the TreeSet visits them in sorted order.
				Set<ObjectName> names = new TreeSet<ObjectName>(mbsc.queryNames(null, null));

				for (ObjectName name : names) {
					String curType = name.getKeyProperty("type");
					String curName = name.getKeyProperty("name");

					if (curType != null && curType.equals("Domain")) {

						// Only the MBean with type "Domain" and name "ServerGroup" supplies the
						// group data.
						if (curName.equals("ServerGroup")) {
							Object attribute = null;
							try {
								logger.debug("Collecting ServerList");
								attribute = mbsc.getAttribute(name, "ServerList");

								if (attribute == null) {
									logger.info("ServerList attribute is null");
								}
								else {
									if (attribute instanceof LinkedList) {
										LinkedList<String> localServerList = (LinkedList<String>) attribute;
										for (String memberNode : localServerList) {
											// The host name is the text between "host=" and the
											// first comma, trimmed, so "host=alpha ,port=1" gives
											// "alpha".
											String hostName = memberNode.substring(memberNode.indexOf("host=") + 5, memberNode.indexOf(",")).trim();
											logger.debug("Adding Server '" + hostName + "'");
											// Registering each member here is what lets the loop
											// in main find and visit servers not seen in the
											// database.
											getServer(hostName);
											server.addServer(hostName);
										}
									}
									else {
										logger.info("Not expected class type: " + attribute.getClass());
									}
								}
								logger.debug("Collecting Operations");
								attribute = mbsc.getAttribute(name, "ComponentHandledByCurrentServer");
								
								if (attribute == null) {
									logger.info("ComponentHandledByCurrentServer attribute is null");
								}
								else {
									if (attribute instanceof ArrayList<?>) {
										List<String> handledList = (ArrayList<String>) attribute;
										for (String component : handledList) {
											Operation operation = getOperation(component);
											logger.debug("Adding Operation '" + component + "'");
											// These are the operations the connected server
											// reports it handles, added to that server only.
											server.addOperation(operation);
										}
									}
									else {
										logger.error("Not expected class type: " + attribute.getClass());
									}

								}
								
								logger.debug("Collecting Coordinator");
								attribute = mbsc.getAttribute(name, "Coordinator");
								
								if (attribute == null) {
									logger.info("Coordinator attribute is null");
								}
								else {
									if (attribute instanceof String) {
										String coordinator = (String) attribute;
										// Parsed the same way as the member entries, keeping only
										// the host name of the coordinator.
										String hostName = coordinator.substring(coordinator.indexOf("host=") + 5, coordinator.indexOf(",")).trim();
										logger.debug("Adding Coordinator '" + hostName + "'");
										server.setCoordinator(hostName);									
									}
									else {
										logger.error("Not expected class type: " + attribute.getClass());
									}
								}


							}
							catch (AttributeNotFoundException e) {
								logger.error("Unable to find attribute 'activeSessions':" + System.lineSeparator() + "ERROR: " + e.getMessage());
							}
							catch (InstanceNotFoundException e) {
								logger.error("Instance Not Found:" + System.lineSeparator() + "ERROR: " + e.getMessage());
							}
							catch (MBeanException e) {
								logger.error("MBean Exception:" + System.lineSeparator() + "ERROR: " + e.getMessage());
							}
							catch (ReflectionException e) {
								logger.error("Reflection Exception:" + System.lineSeparator() + "ERROR: " + e.getMessage());
							}
						}
					}
				}
				// Closed only after all attributes are read; the IOException path below closes it
				// as well.
				jmxc.close();
			}
		}
		catch (IOException e) {
			logger.error("IOException while getting bean information for server '" + serverName + "':" + System.lineSeparator() + "ERROR: " + e.getMessage());
			// Only a call on an open connection throws here, so jmxc is set.
			try {
				jmxc.close();
			}
			catch (IOException closeException) {
			}
		}
	}


	private static JMXConnector tryJMXConnection(String serverName, String jmxPort) {
		// The URL targets an RMI registry on the given host and port and looks up the "ARServer"
		// binding.
		String urlS = "service:jmx:rmi://" + serverName + "/jndi/rmi://" + serverName + ":" + jmxPort + "/ARServer";
		logger.debug("Establishing connection to " + urlS);

		JMXConnector jmxc = null;
		
		try{
			JMXServiceURL url = new JMXServiceURL(urlS);
			// Credentials are sent only when a user is set and the password is not null; otherwise
			// the connection is made without an environment.
			if (user != null && pass != null && !user.isEmpty()) {
				Hashtable<String, String[]> idpw = new Hashtable<String, String[]>();
				String[] credentials = new String[] { user, pass };
				idpw.put(JMXConnector.CREDENTIALS, credentials);
				jmxc = JMXConnectorFactory.connect(url, idpw);
			}
			else {
				jmxc = JMXConnectorFactory.connect(url, null);
			}
			logger.debug("Connection Established");
			Server server = getServer(serverName);
			// Only a successful connection marks the server connected. On 9.0 and later the report
			// prints "Unable to connect" for servers left unmarked.
			server.setConnected(true);
		}
		catch (MalformedURLException e) {
			logger.error("MalformedURLException connecting to JMX url " + urlS + ": " + e.getMessage());
		}
		catch (IOException e) {
			logger.error("IOException connecting to JMX url " + urlS + ": " + e.getMessage());
		}
		
		// Returns null when connecting fails, which tells processJMX to try the next port.
		return jmxc;
	}

	/**
	 * gets a server from the serverList, if it doesn't exist it creates it
	 * 
	 * @param serverName
	 *            the name of the server to get
	 * @return the new or recycled server class.
	 */
	private static Server getServer(String serverName) {
		// The lookup goes through equals, using contains and indexOf, so a server is reused only
		// when Server's equals matches the new one.
		Server server = new Server(serverName);
		if (serverList.contains(server)) {
			server = serverList.get(serverList.indexOf(server));
		}
		else {
			serverList.add(server);
		}
		return server;
	}

	/**
	 * gets an operation from the operationList, if it doesn't exist it creates
	 * it
	 * 
	 * @param operationName
	 *            the name of the operation to get
	 * @return the new or recycled operation class.
	 */
	private static Operation getOperation(String operationName) {
		// Same lookup as getServer: a new Operation is added only when no equal entry exists, and
		// the stored one is returned otherwise.
		Operation operation = new Operation(operationName);
		if (operationList.contains(operation)) {
			operation = operationList.get(operationList.indexOf(operation));
		}
		else {
			operationList.add(operation);
		}
		return operation;
	}

	/**
	 * gets an service from the serviceList, if it doesn't exist it creates it
	 * 
	 * @param serviceName
	 *            the name of the service to get
	 * @return the new or recycled service class.
	 */
	private static Service getService(String serviceName) {
		// Same lookup as getServer, applied to serviceList.
		Service service = new Service(serviceName);
		if (serviceList.contains(service)) {
			service = serviceList.get(serviceList.indexOf(service));
		}
		else {
			serviceList.add(service);
		}
		return service;
	}
}
