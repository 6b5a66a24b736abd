package com.ms.security;

/**
 * Stand-in for the policy engine of Microsoft's JVM: there is no such policy on other JVMs,
 * so asserting a permission does nothing.
 */
public class PolicyEngine
{
	public static void assertPermission(PermissionID permission)
	{
	}
}
