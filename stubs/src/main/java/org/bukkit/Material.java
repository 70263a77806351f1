// Stand-in for the Bukkit API's Material: the two that ZGeneral and the stand-in server use.
package org.bukkit;

public enum Material {
	AIR, BOW
}
