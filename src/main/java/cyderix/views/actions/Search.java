/*
 * Asks for a search string and queries REVT_AGENCY_SCRIPT for the project's agency with a
 * case-insensitive LIKE on script code and text. The matches are listed in a multi-select dialog.
 * Each chosen Script is added to the project's favorites, the view is refreshed and its file is
 * opened in an editor.
 */
package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.remote.Script;
import cyderix.remote.db.DataSet;
import cyderix.remote.db.Row;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.ide.IDE;

/**
 * Lists the server's scripts whose code or text contains the words asked for, and opens the chosen ones.
 */
public class Search extends Action {

	private ProjectView projectView;

	public Search(ProjectView projectView) {
		super("Search Scripts");
		this.projectView = projectView;
		setToolTipText("Search the server's scripts");
		setImageDescriptor(Activator.getImageDescriptor("icons/query.png"));
	}

	public void run() {
		try {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			InputDialog in = new InputDialog(shell, "Search", "Scripts whose code or text contains:", "", null);
			if (in.open() != Window.OK)
				return;
			Project p = projectView.getProject();
			// Both sides are upper-cased and the text is wrapped in %, so typing getValue matches
			// GETVALUE anywhere in the code or text; a % or _ the user types acts as a LIKE
			// wildcard.
			String like = "%" + in.getValue().toUpperCase() + "%";
			ArrayList<Script> found = new ArrayList<Script>();
			// The same pattern is bound to both placeholders, and rows come back ordered by script
			// code.
			for (Row r : p.getConnector().select(DataSet.class, "select SCRIPT_CODE, SCRIPT_TITLE, REC_FUL_NAM, REC_DATE from REVT_AGENCY_SCRIPT "
					+ "where SERV_PROV_CODE = ? and (upper(SCRIPT_CODE) like ? or upper(SCRIPT_TEXT) like ?) order by SCRIPT_CODE",
					p.getSettings().getAgency(), like, like))
				found.add(new Script(r.get("SCRIPT_CODE"), r.get("SCRIPT_TITLE"), r.get("REC_FUL_NAM"), r.get("REC_DATE")));
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider());
			dialog.setElements(found.toArray());
			dialog.setTitle(found.size() + " scripts contain " + in.getValue());
			dialog.setMultipleSelection(true);
			if (dialog.open() == Window.OK) {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				for (Object o : dialog.getResult()) {
					IFile file = p.addToFavorite((Script) o, false);
					// Refreshing for each script lets the newly added favorite appear in the view
					// before its editor opens.
					projectView.viewer.refresh(true);
					IDE.openEditor(page, file);
				}
			}
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
