/*
 * For the first selected record type, builds one script code, <abbr>:<full path>, for each event
 * abbreviation of the project. It creates on the server each script the project's script list
 * lacks, with a one-line comment naming the event and the type as its text. The script list is
 * refreshed before the check so that it reflects the server's current scripts. It is refreshed
 * again afterwards, before the cache is saved and the view redrawn.
 */
package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.api.tree.RecordNode;
import cyderix.remote.ExpressionCommitResult;
import cyderix.remote.RecordType;
import cyderix.remote.Script;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Creates on the server the selected record type's event scripts ("ABBR:module/type/subType/category") that do not
 * exist yet, one for each event of the project.
 */
public class GenerateScripts extends Action {

	ProjectView projectView;

	public GenerateScripts(ProjectView projectView) {
		super("Generate Event Scripts");
		this.projectView = projectView;
		setToolTipText("Generate Event Scripts");
		setImageDescriptor(Activator.getImageDescriptor("icons/event.png"));
	}

	public void run() {
		try {
			Project p = projectView.getProject();
			RecordType t = ((RecordNode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement()).getRecordType();
			p.refreshScripts(null);
			for (String abbr : p.getEventsAbreviations().values()) {
				String code = abbr + ":" + t.getFullPath();
				if (p.getScripts().getByCode(code) == null) {
					Script s = new Script(code, code, p.getSettings().getUser(), "");
					// getByValue turns the abbreviation back into its event name for the comment.
					s.setScriptText("// " + p.getEventsAbreviations().getByValue(abbr) + " of " + t.getFullPath() + "\n");
					ExpressionCommitResult res = p.getConnector().saveScript(s, true);
					// A failure stops the loop and skips the refresh, the cache save and the
					// redraw; scripts already created stay on the server.
					if (!res.success)
						throw new Exception(res.message + "\n" + res.commonError);
				}
			}
			p.refreshScripts(null);
			p.saveScriptsCache(null);
			projectView.refresh(p);
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
