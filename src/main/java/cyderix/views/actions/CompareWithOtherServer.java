package cyderix.views.actions;

import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.views.ProjectView;

import org.eclipse.compare.ITypedElement;
import org.eclipse.core.resources.IFile;

/**
 * Compares the local file with the same script or expression on another loaded project's server.
 */
public class CompareWithOtherServer extends CompareWithServer {

	private Project project;

	public CompareWithOtherServer(ProjectView projectView, Project project) {
		super(projectView, project.getName(), "icons/compare.png");
		this.project = project;
	}

	@Override
	ITypedElement other(Project p, IEditableNode n, IFile local) throws Exception {
		return new Text(getText(), serverText(project, n));
	}
}
