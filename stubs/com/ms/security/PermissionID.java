package com.ms.security;

/**
 * Stand-in for the permission ids of Microsoft's JVM. The code that asserts them runs only
 * on that vendor's JVM.
 */
public class PermissionID
{
	public static final PermissionID SYSTEM = new PermissionID();
	public static final PermissionID NETIO = new PermissionID();
}
