package cyderix.api.factory;

import cyderix.api.tree.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The projects loaded in this session by name; the last one added is the current one.
 */
public class ProjectFactory {
	private static final Map<String, Project> loaded = new LinkedHashMap<String, Project>();
	private static Project current;

	public static synchronized void add(Project p) {
		loaded.put(p.getName(), p);
		current = p;
	}

	public static synchronized Map<String, Project> getLoadedProjects() {
		return loaded;
	}

	public static synchronized Project getCurrentProject() {
		return current;
	}
}
