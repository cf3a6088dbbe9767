package cyderix.views.libs;

import com.cyderix.lib.github.CyderixLib;

/**
 * A library file shown in the libraries view.
 */
public class File {

	private CyderixLib lib;

	public File(CyderixLib lib) {
		this.lib = lib;
	}

	public String getName() {
		return lib.getName();
	}

	public CyderixLib getLib() {
		return lib;
	}
}
