/*
 * A menu entry for one recent project, labelled with that project's name; running it passes the
 * project to the view's refresh to show it.
 */
package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class OpenRecentProject extends Action {

	private ProjectView	projectView;

	public OpenRecentProject(Project p, ProjectView projectView) {
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/project.png"));
		this.projectView = projectView;
		setText(p.getName());
		this.p = p;
	}

	/**
	 * The project this entry opens, assigned once in the constructor.
	 */
	Project	p	= null;

	public void run() {
		projectView.refresh(p);

	}

}
