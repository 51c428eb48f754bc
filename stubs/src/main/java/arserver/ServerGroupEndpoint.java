/*
 * Stand-in for the ServerGroup JMX endpoint of an AR System server, which can't be had here. Started
 * once per member with a properties file as its input: the member's loopback address (host), its
 * JMX port (port), the members of its group (serverList, separated by ';'), the coordinator and the
 * operations it handles (operations, separated by ','). It serves them as the attributes ServerList,
 * Coordinator and ComponentHandledByCurrentServer of the MBean type=Domain,name=ServerGroup at
 * service:jmx:rmi://<host>/jndi/rmi://<host>:<port>/ARServer until it is stopped.
 */
package arserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

public class ServerGroupEndpoint implements ServerGroupMBean {

	private final LinkedList<String> serverList = new LinkedList<String>();
	private final ArrayList<String> operations = new ArrayList<String>();
	private final String coordinator;

	ServerGroupEndpoint(Properties input) {
		for (String member : input.getProperty("serverList", "").split(";"))
			if (!member.isBlank())
				serverList.add(member.trim());
		for (String operation : input.getProperty("operations", "").split(","))
			if (!operation.isBlank())
				operations.add(operation.trim());
		coordinator = input.getProperty("coordinator");
	}

	public LinkedList<String> getServerList() {
		return serverList;
	}

	public ArrayList<String> getComponentHandledByCurrentServer() {
		return operations;
	}

	public String getCoordinator() {
		return coordinator;
	}

	public static void main(String[] args) throws Exception {
		Properties input = new Properties();
		try (FileInputStream in = new FileInputStream(args[0])) {
			input.load(in);
		}
		String host = input.getProperty("host");
		int port = Integer.parseInt(input.getProperty("port"));

		// Every socket binds to this member's address alone and the stubs handed out name it, so
		// several members can listen on the same port of one machine.
		System.setProperty("java.rmi.server.hostname", host);
		InetAddress address = InetAddress.getByName(host);
		RMIServerSocketFactory sockets = new RMIServerSocketFactory() {
			public ServerSocket createServerSocket(int socketPort) throws IOException {
				return new ServerSocket(socketPort, 50, address);
			}
		};
		LocateRegistry.createRegistry(port, null, sockets);

		MBeanServer mbeans = MBeanServerFactory.newMBeanServer();
		mbeans.registerMBean(new StandardMBean(new ServerGroupEndpoint(input), ServerGroupMBean.class),
				new ObjectName("ARServer:type=Domain,name=ServerGroup"));
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + host + "/jndi/rmi://" + host + ":" + port + "/ARServer");
		JMXConnectorServerFactory.newJMXConnectorServer(url, Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets), mbeans).start();
		System.out.println("ServerGroup endpoint listening at " + url);
	}
}
