package com.midanix.ServerGroupFunctions;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Operation {

	private String operationName;
	private String owningServer;
	private int placement;
	// Map of existing servers on notes.  Uses Tree map so in ascending order.  Primary will always be first.
	private Map<Integer, String> serverMap = new TreeMap<Integer, String>();
	private boolean disabled;
	
	Operation(String opNameIn)  {
		this.operationName = opNameIn;
	}

	/**
	 * @return the operationName
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * @return the placement
	 */
	public int getPlacement() {
		return placement;
	}

	/**
	 * @param placement the placement to set
	 */
	public void setPlacement(int placement) {
		this.placement = placement;
	}

	/**
	 * @return the owningServer
	 */
	public String getOwningServer() {
		return owningServer;
	}

	/**
	 * @param owningServer the owningServer to set
	 */
	public void setOwningServer(String owningServer) {
		// Appends rather than replaces: owners "A" then "B" give "A, B". Only the first call
		// stores the value directly.
		if (this.owningServer == null)
			this.owningServer = owningServer;  // First one added
		else
			this.owningServer = this.owningServer + ", " + owningServer;
	}
	
	/**
	 * Returns the lowest placement because the TreeMap iterates keys in ascending order. Returns
	 * null when no server was added.
	 */
	public String getPrimaryServer() {
		for (String serverName : serverMap.values()) return serverName;	
		return null;
	}
	
	/**
	 * A second server at the same placement replaces the earlier name.
	 */
	public void addServer (String serverNameIn,int placement) {
		serverMap.put(placement, serverNameIn);
	}
	
	public boolean isPrimary (String serverNameIn) {
		// Only the lowest-placement entry is compared, so a match at a later placement still
		// returns false.
		for (String serverName : serverMap.values()) {
			if (serverNameIn != null && serverNameIn.equals(serverName))
				return true;
			return false;  // always one so just return first one
		}
		return false;
	}

	/**
	 * @return the disabled
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * @param disabled the disabled to set
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	@Override
	public boolean equals(Object obj) {
		// Level the playing field
		if(obj == this)
            return true;
        if(!(obj instanceof Operation))
            return false;
		// Check for uniqueness
        Operation secondOperation = (Operation)obj;
		// Equality is by name alone; owners, placement, servers and the disabled flag are ignored.
		if(secondOperation.getOperationName().equals(this.operationName)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// By name alone, as equals
		return Objects.hashCode(operationName);
	}

    // Comparator to sort Operations by name
    public static Comparator<Operation> sortName = new Comparator<Operation>() {
        public int compare(Operation s1, Operation s2) {
        	return s1.getOperationName().compareTo(s2.getOperationName());
        }
    };
}
