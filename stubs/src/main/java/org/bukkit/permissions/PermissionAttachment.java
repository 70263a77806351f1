// Stand-in for the Bukkit API's PermissionAttachment: the nodes that it sets on its player.
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Map;

public class PermissionAttachment {
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();

	public void setPermission(String name, boolean value) {
		permissions.put(name, value);
	}

	/**
	 * Returns the live map, unlike Bukkit, which returns a copy.
	 */
	public Map<String, Boolean> getPermissions() {
		return permissions;
	}
}
