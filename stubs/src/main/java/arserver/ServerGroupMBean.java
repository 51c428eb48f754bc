/* Stand-in for the ServerGroup JMX endpoint of an AR System server: the attributes of its ServerGroup MBean. */
package arserver;

import java.util.ArrayList;
import java.util.LinkedList;

public interface ServerGroupMBean {
	LinkedList<String> getServerList();

	ArrayList<String> getComponentHandledByCurrentServer();

	String getCoordinator();
}
