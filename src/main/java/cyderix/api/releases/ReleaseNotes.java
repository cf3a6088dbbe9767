/*
 * Manages the project's releases, kept as JSON in conf/releases.json with the active releases
 * beside the archived ones. The file is read lazily by the first call that needs it, and each save
 * rewrites the whole file from the in-memory list.
 */
package cyderix.api.releases;

import cyderix.api.tree.ANode;
import cyderix.api.tree.Project;
import cyderix.api.util.FileUtil;

import com.cyderix.Activator;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

/**
 * The releases of the project, kept with the archived ones in conf/releases.json.
 */
public class ReleaseNotes extends ANode {
	private ArrayList<ReleaseNote> releases;
	private Store store;

	private static class Store {
		/**
		 * Insertion-ordered maps keyed by release name keep the saved order; two releases with one
		 * name share a single entry.
		 */
		LinkedHashMap<String, List<Note>> releases = new LinkedHashMap<String, List<Note>>();
		LinkedHashMap<String, List<Note>> archived = new LinkedHashMap<String, List<Note>>();
	}

	public ReleaseNotes(Project parent) {
		super(parent);
	}

	private IFile file() {
		return getProject().getWorkspaceProject().getFile("conf/releases.json");
	}

	private void load() throws CoreException {
		// The release list doubles as the loaded flag, so the file is read once per node unless
		// reading fails.
		if (releases != null)
			return;
		store = new Store();
		IFile f = file();
		if (f.exists()) {
			try (Reader r = new InputStreamReader(f.getContents(true), FileUtil.getCharset())) {
				// Keys absent from the JSON keep the empty maps of Store's field initializers.
				store = new Gson().fromJson(r, Store.class);
			} catch (Exception e) {
				throw new CoreException(new Status(IStatus.ERROR, "cyderix", "Cannot read " + f.getFullPath(), e));
			}
		}
		releases = new ArrayList<ReleaseNote>();
		for (Map.Entry<String, List<Note>> e : store.releases.entrySet())
			releases.add(new ReleaseNote(this, e.getKey(), e.getValue()));
	}

	void save() throws CoreException {
		load();
		// Cleared and refilled from the tree list so that removed releases drop out. For releases
		// A, B, A, the file keeps A in first place with the second A's notes.
		store.releases.clear();
		for (ReleaseNote r : releases)
			store.releases.put(r.getName(), r.getNotes());
		FileUtil.saveFile(file(), new Gson().toJson(store), null);
	}

	public ReleaseNote getRelease(String name) throws CoreException {
		load();
		for (ReleaseNote r : releases)
			if (r.getName().equals(name))
				return r;
		return null;
	}

	/**
	 * Only adds in memory; the release reaches the file at the next save, for example through
	 * ReleaseNote.save().
	 */
	public void add(ReleaseNote release) throws CoreException {
		load();
		releases.add(release);
	}

	public void remove(ReleaseNote release) throws CoreException {
		load();
		releases.remove(release);
		save();
	}

	/** The release leaves the tree; its notes stay in the file among the archived ones. */
	public void archive(ReleaseNote release) throws CoreException {
		load();
		releases.remove(release);
		// Archived entries are keyed by name too, so archiving a name that is already archived
		// replaces the older notes.
		store.archived.put(release.getName(), release.getNotes());
		save();
	}

	public Object[] toArray() throws CoreException {
		return getChildren();
	}

	@Override
	public Object[] getChildren() throws CoreException {
		load();
		return releases.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/new.png").createImage();
	}

	@Override
	public String getName() {
		return "Release Notes";
	}
}
