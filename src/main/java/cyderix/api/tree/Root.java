package cyderix.api.tree;

import cyderix.api.factory.ProjectFactory;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

/**
 * The invisible input of the tree. Its only child is the project, which becomes the current one.
 */
public class Root extends ANode {
	private Project project;
	private TreeViewer viewer;

	public Root(Project project, TreeViewer viewer) {
		super(null);
		this.project = project;
		this.viewer = viewer;
		project.setParent(this);
		ProjectFactory.add(project);
	}

	public Project getProject() {
		return project;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	@Override
	public Object[] getChildren() {
		return new Object[] { project };
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getName() {
		return "Root";
	}
}
