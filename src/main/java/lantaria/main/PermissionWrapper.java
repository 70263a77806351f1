/*
 * Pairs a permission string with a boolean value, both set by the constructor.
 */
package lantaria.main;

public class PermissionWrapper {

	
	boolean value = false;
	String perm = "";
	
	public PermissionWrapper(String perm, boolean value)
	{ 
		this.perm = perm;
		this.value = value;
	}
	
	
}
