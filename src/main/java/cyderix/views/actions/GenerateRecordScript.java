package cyderix.views.actions;

import cyderix.api.tree.RecordNode;
import cyderix.remote.RecordType;
import cyderix.remote.Table;
import cyderix.views.ProjectView;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Copies a script skeleton for the selected record type: a block run for that type that reads its ASI and ASIT tables.
 */
public class GenerateRecordScript extends Action {

	ProjectView projectView;

	public GenerateRecordScript(ProjectView projectView) {
		super("Generate Record Script");
		this.projectView = projectView;
		setToolTipText("Generate Record Script");
		setImageDescriptor(Activator.getImageDescriptor("icons/record.png"));
	}

	public void run() {
		RecordType t = ((RecordNode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement()).getRecordType();
		String s = "";
		for (Table a : t.getASI())
			s += GenerateTableScript.script(a, false);
		for (Table a : t.getASIT())
			s += GenerateTableScript.script(a, true);
		CopyFieldName.copy("if (appMatch(\"" + t.getFullPath() + "\")) {\n" + s.replaceAll("(?m)^", "\t") + "}\n");
	}
}
