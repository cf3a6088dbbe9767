/*
 * Extends a list of Module with a case-insensitive lookup by name that returns the first match, or
 * null when there is none.
 */
package cyderix.remote;

import java.util.ArrayList;

public class Modules extends ArrayList<Module> {

	private static final long serialVersionUID = 1L;

	public Module getByName(String moduleName) {
		Module ret=null;
		for (Module m:this){
			if(m.getName().equalsIgnoreCase(moduleName)){
				ret = m;
				break;
			}
		}
		return ret;
	}


	
}
