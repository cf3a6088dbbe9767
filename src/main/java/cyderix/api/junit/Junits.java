/*
 * Lists the project's unit tests as tree children, scanning the JUNIT folder on the first request
 * and serving the cached list until reset() drops it.
 */
package cyderix.api.junit;

import cyderix.api.tree.ANode;
import cyderix.api.tree.Project;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

/**
 * The unit tests of the project: the /JUNIT/*.test.js files, read once until reset().
 */
public class Junits extends ANode {
	private ArrayList<Junit> tests;

	public Junits(Project parent) {
		super(parent);
	}

	public void reset() {
		tests = null;
	}

	@Override
	public Object[] getChildren() throws Exception {
		// A missing folder caches an empty list, so tests added later appear only after reset().
		if (tests == null) {
			tests = new ArrayList<Junit>();
			IFolder folder = getProject().getWorkspaceProject().getFolder("JUNIT");
			// members() lists direct children only, so test files in subfolders of JUNIT are not
			// listed.
			if (folder.exists())
				for (IResource r : folder.members())
					if (r instanceof IFile && r.getName().endsWith(".test.js"))
						tests.add(new Junit(this, (IFile) r));
		}
		return tests.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/unitTest.gif").createImage();
	}

	@Override
	public String getName() {
		return "Unit Tests";
	}
}
