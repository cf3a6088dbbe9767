/*
 * A toolbar drop-down action that serves as its own IMenuCreator. Each time the menu is requested,
 * the previous menu is disposed and a new one is filled with an OpenRecentProject item for every
 * project that ProjectFactory reports as loaded.
 */
package cyderix.views.actions;

import cyderix.api.factory.ProjectFactory;
import cyderix.api.tree.Project;
import cyderix.views.ProjectView;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * A drop-down of the projects loaded in this session; choosing one shows it in the view.
 */
public class RecentProjects extends Action implements IMenuCreator {

	private ProjectView projectView;
	private Menu menu;

	public RecentProjects(ProjectView projectView) {
		super("Recent Projects", AS_DROP_DOWN_MENU);
		this.projectView = projectView;
		setToolTipText("Recent Projects");
		setImageDescriptor(Activator.getImageDescriptor("icons/project.png"));
		setMenuCreator(this);
	}

	@Override
	public Menu getMenu(Control parent) {
		// Drops the menu built for the previous request before building a new one.
		dispose();
		menu = new Menu(parent);
		for (Project p : new ArrayList<Project>(ProjectFactory.getLoadedProjects().values()))
			new ActionContributionItem(new OpenRecentProject(p, projectView)).fill(menu, -1);
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		// Only the Control variant is supported, so no cascading submenu is offered.
		return null;
	}

	@Override
	public void dispose() {
		// Guards the first call, before any menu exists.
		if (menu != null)
			menu.dispose();
	}
}
