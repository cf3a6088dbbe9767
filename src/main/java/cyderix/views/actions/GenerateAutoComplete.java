package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.api.util.FileUtil;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;

/**
 * Writes aa.js into the project: the objects and functions the server gives its scripts as "aa", as a script the
 * editors complete from.
 */
public class GenerateAutoComplete extends Action {

	/** Run on the server: prints "var aa = {...};" with every function of aa as an empty function. */
	static final String DESCRIBE = "function d(o){var r=[];for(var k in o)r.push(JSON.stringify(k)+':'+(typeof o[k]=='function'?'function(){}'"
			+ ":o[k]!=null&&typeof o[k]=='object'?d(o[k]):JSON.stringify(o[k])));return '{'+r.join(',')+'}'}aa.print('var aa = '+d(aa)+';');";

	private ProjectView projectView;

	public GenerateAutoComplete(ProjectView projectView) {
		super("Generate Auto Complete");
		this.projectView = projectView;
		setToolTipText("Generate aa.js, the server's script functions for auto-complete");
		setImageDescriptor(Activator.getImageDescriptor("icons/update.gif"));
	}

	public void run() {
		try {
			Project p = projectView.getProject();
			IFile f = p.getWorkspaceProject().getFile("aa.js");
			FileUtil.saveFile(f, p.getConnector().execScript(DESCRIBE, false) + "\n", null);
			projectView.showMessage("Auto-complete generated in " + f.getFullPath());
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
