/*
 * Builds a script snippet that reads each child field of the selected table node and copies it
 * through CopyFieldName.copy. The snippet reads from AInfo, or, when the node's parent is an
 * AsitNode, loops over the rows that loadASITable returns.
 */
package cyderix.views.actions;

import cyderix.api.tree.AsitNode;
import cyderix.api.tree.TableNode;
import cyderix.remote.Table;
import cyderix.views.ProjectView;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Copies script code that reads the selected table's fields: AInfo for an ASI subgroup, loadASITable's rows for an ASIT.
 */
public class GenerateTableScript extends Action {

	ProjectView projectView;

	public GenerateTableScript(ProjectView projectView) {
		super("Generate Table Script");
		this.projectView = projectView;
		setToolTipText("Generate Table Script");
		setImageDescriptor(Activator.getImageDescriptor("icons/openScript.png"));
	}

	public void run() {
		TableNode t = (TableNode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
		CopyFieldName.copy(script(t.getTable(), t.getParent() instanceof AsitNode));
	}

	static String script(Table t, boolean asit) {
		String s = "// " + t.getLabel() + "\n";
		if (asit)
			s += "var rows = loadASITable(\"" + t.getLabel() + "\");\nfor (var i in rows) {\n";
		for (Table f : t.getChildren()) {
			String key = f.getVariableKey();
			// Each run of non-word characters in the key becomes one underscore so the variable
			// name is valid: key "Fee Amount" gives var Fee_Amount = AInfo["Fee Amount"];.
			s += (asit ? "\t" : "") + "var " + key.replaceAll("\\W+", "_") + " = " + (asit ? "rows[i]" : "AInfo") + "[\"" + key + "\"];\n";
		}
		// Closes the for loop opened for an ASIT.
		return asit ? s + "}\n" : s;
	}
}
