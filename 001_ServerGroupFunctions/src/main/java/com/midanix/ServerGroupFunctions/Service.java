package com.midanix.ServerGroupFunctions;

import java.util.Comparator;
import java.util.Objects;

public class Service {

	private String serviceName;
	private String serverName;
	private String primaryServerName;
	
	public Service (String serviceNameIn) {
		this.serviceName = serviceNameIn;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @param serverNameIn the serverName to set
	 */
	public void setServerName(String serverNameIn) {
		this.serverName = serverNameIn;
	}

	/**
	 * @return the primaryServerName
	 */
	public String getPrimaryServerName() {
		return primaryServerName;
	}

	/**
	 * @param primaryServerName the primaryServerName to set
	 */
	public void setPrimaryServerName(String primaryServerName) {
		this.primaryServerName = primaryServerName;
	}
	
	public boolean isOnPrimary () {
		// Both names must be set; if either is null the result is false. The comparison is exact
		// and case-sensitive.
		if (serverName != null && primaryServerName != null && serverName.equals(primaryServerName))
			return true;
		else
			return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Level the playing field
        if(obj == this)
            return true;
        if(!(obj instanceof Service))
            return false;
        // Check for uniqueness
        Service secondService = (Service)obj;
		// Equality is by service name only; the server and primary server names are ignored.
		if(secondService.getServiceName().equals(this.serviceName)) {
			return true;
		} else {
			return false;
		}
	}
		
	@Override
	public int hashCode() {
		// By name alone, as equals
		return Objects.hashCode(serviceName);
	}

	// Comparator to sort Services by name
	public static Comparator<Service> sortName = new Comparator<Service>() {
	     // Natural String order, so uppercase names sort before lowercase ones. A null name
	     // throws.
	     public int compare(Service s1, Service s2) {
	     	return s1.getServiceName().compareTo(s2.getServiceName());
	     }
	 };
}
