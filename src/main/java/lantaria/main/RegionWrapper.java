package lantaria.main;

import java.util.ArrayList;

public class RegionWrapper {//hold 2 coords along with a region name a region level and region permissions

	public int sX, sZ, eX, eZ, lvl;
	public String name;
	/**
	 * Stored as the caller's list, so later changes to that list show here.
	 */
	ArrayList<Boolean> perms;
	boolean defaultEdit;
	
	/**
	 * Corner order is kept as passed; sX need not be below eX.
	 */
	public RegionWrapper(int sX, int sZ, int eX, int eZ, int lvl, String name, ArrayList<Boolean> perms, boolean defaultEdit)
	{
		this.sX = sX;
		this.sZ = sZ;
		this.eX = eX;
		this.eZ = eZ;
		this.lvl = lvl;
		this.name = name;
		this.perms = perms;
		this.defaultEdit = defaultEdit;
	}
	
}
