package com.midanix.ServerGroupFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class Server {
	
	private String serverName;
	private String coordinator;
	private List<Operation> operationList = new ArrayList<Operation>();
	private List<String> serverGroupList = new ArrayList<String>();
	private String specialNote;
	private boolean admin = false;
	private boolean connected = false;
	
	public Server (String serverNameIn) {
		this.serverName = serverNameIn;
	}
	
	/**
	 * Add operations that get assigned to note to list
	 * @param operationIn
	 */
	public void addOperation(Operation operationIn) {
		// Exact, case-sensitive match. Nothing in this class clears the flag once it is set.
		if (operationIn.getOperationName().equals("Administration"))
			this.admin = true;
		// Each server that adds the same Operation instance appends its name, so a shared
		// operation lists every owner.
		operationIn.setOwningServer(serverName);
		operationList.add(operationIn);
	}

	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Rebuilds the special note from the operations; true when the server
	 * runs special operations but not Administration.
	 */
	public boolean isSpecialNote () {
		boolean boolAdmin = false;
		boolean boolOther = false;
		// Rebuilt on every call. Each match prepends ", ", so CMDB then Approval Server gives ",
		// CMDB, Approval Server".
		specialNote = "";
		for (Operation op : operationList) {
			switch (op.getOperationName()) {
				case "Approval Server" : 
					specialNote = specialNote + ", Approval Server";
					boolOther = true;
					break;
				case "Business Rules Engine" :
					specialNote = specialNote + ", Business Rules Engine";
					boolOther = true;
					break;
				case "CMDB" :
					specialNote = specialNote + ", CMDB";
					boolOther = true;
					break;
				case "Administration" :
					boolAdmin = true;
					break;
			}
		}
		if (boolOther && !boolAdmin) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * @return the special note without its leading separator
	 */
	public String getSpecialNote () {
		// Call only after isSpecialNote returned true. The note is null before the first call and
		// empty when no special operation matched, and substring throws in either case.
		return specialNote.substring(2);
	}
	
	public List<String> getServerGroupList() {
		// Sorts the stored list in place and returns that same list, so callers see and can change
		// this server's groups.
		Collections.sort(serverGroupList);
		return serverGroupList;
	}
	
	public void addServer (String serverIn) {
		// Names are compared with equals, so the match is case-sensitive.
		if (!serverGroupList.contains(serverIn))
			serverGroupList.add(serverIn);
	}
	
	public boolean isAdmin () {
		return admin;
	}

	public List<Operation> getOperationList() {
		Collections.sort(operationList,Operation.sortName);
		return operationList;
	}

	/**
	 * @return the coordinator
	 */
	public String getCoordinator() {
		return coordinator;
	}

	/**
	 * @param coordinator the coordinator to set
	 */
	public void setCoordinator(String coordinator) {
		this.coordinator = coordinator;
	}

	/**
	 * @return the connected
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * @param connected the connected to set
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}	
	
	@Override
	public boolean equals(Object obj) {
		// Level the playing field
		if(obj == this)
            return true;
        if(!(obj instanceof Server))
            return false;
        // Check for uniqueness
        Server secondServer = (Server)obj;
		if(secondServer.getServerName().equals(this.serverName)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// By name alone, as equals
		return Objects.hashCode(serverName);
	}

    // Comparator to sort Servers by name
    public static Comparator<Server> sortName = new Comparator<Server>() {
        public int compare(Server s1, Server s2) {
        	return s1.getServerName().compareTo(s2.getServerName());
        }
    };

}
