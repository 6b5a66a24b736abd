package netscape.security;

/**
 * Stand-in for the privilege manager of Netscape's browser JVM: there is no such manager on
 * other JVMs, so enabling a privilege does nothing.
 */
public class PrivilegeManager
{
	public static void enablePrivilege(String privilege)
	{
	}
}
