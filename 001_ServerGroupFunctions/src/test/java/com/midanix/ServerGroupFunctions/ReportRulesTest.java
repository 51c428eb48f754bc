/*
 * Checks, on fresh objects in each test, the model rules the report is built on: how an Operation
 * picks its primary server by rank, how a Server joins its operations and decides on its special
 * note, when a Service counts as being on the primary, and that each type is equal by name.
 */
package com.midanix.ServerGroupFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The rules of Operation, Server and Service that the report rests on. */
public class ReportRulesTest {

	@Test
	public void primaryServerIsLowestRankAndOnlyItIsPrimary() {
		Operation operation = new Operation("CMDB");
		// With no server added there is no primary, so the result is null rather than an empty
		// name.
		assertNull(operation.getPrimaryServer());
		operation.addServer("second", 2);
		operation.addServer("first", 1);
		assertEquals("first", operation.getPrimaryServer());
		// A second server at rank 1 ties the current primary and replaces it, so the latest server
		// at the lowest rank wins.
		operation.addServer("replacement", 1);
		assertEquals("replacement", operation.getPrimaryServer());
		assertTrue(operation.isPrimary("replacement"));
		assertFalse(operation.isPrimary("second"));
		assertFalse(operation.isPrimary(null));
	}

	@Test
	public void ownersAppendAndSpecialNoteNeedsAdministration() {
		Operation cmdb = new Operation("CMDB");
		Server alpha = new Server("alpha");
		Server beta = new Server("beta");
		alpha.addOperation(cmdb);
		alpha.addOperation(new Operation("Approval Server"));
		alpha.addOperation(new Operation("Business Rules Engine"));
		beta.addOperation(cmdb);
		// Owners are joined in the order the servers took the operation, separated by a comma and
		// a space.
		assertEquals("alpha, beta", cmdb.getOwningServer());
		assertTrue(alpha.isSpecialNote());
		assertEquals("CMDB, Approval Server, Business Rules Engine", alpha.getSpecialNote());
		// Adding Administration clears the note, and a server with no operations has no note
		// either.
		beta.addOperation(new Operation("Administration"));
		assertFalse(beta.isSpecialNote());
		assertFalse(new Server("gamma").isSpecialNote());
	}

	@Test
	public void serviceIsOnPrimaryOnlyWhenBothNamesMatch() {
		Service service = new Service("Escalation");
		assertFalse(service.isOnPrimary());
		service.setServerName("alpha");
		assertFalse(service.isOnPrimary());
		service.setPrimaryServerName("beta");
		assertFalse(service.isOnPrimary());
		service.setPrimaryServerName("alpha");
		assertTrue(service.isOnPrimary());
	}

	@Test
	public void equalNamesHashAlike() {
		// Two objects built from the same name collapse into one set element, so equals and
		// hashCode agree on them.
		assertEquals(1, new HashSet<Service>(List.of(new Service("Escalation"), new Service("Escalation"))).size());
		assertEquals(1, new HashSet<Operation>(List.of(new Operation("CMDB"), new Operation("CMDB"))).size());
		assertEquals(1, new HashSet<Server>(List.of(new Server("alpha"), new Server("alpha"))).size());
	}
}
