/*
 * Opens the new-expression dialog for the field or form event selected in the project tree. run
 * reads the first selected element and works out the view ID, table name, target Table and
 * triggering event, plus the spec info code of the enclosing record type, then passes them all to
 * FrmNewExpression. The record type comes from getRecordType, which climbs the parent chain to the
 * nearest RecordNode. Any failure, including an unsupported selection, is caught and logged to the
 * Console.
 */
package cyderix.views.actions;

import cyderix.api.tree.ANode;
import cyderix.api.tree.AsiNode;
import cyderix.api.tree.FieldNode;
import cyderix.api.tree.FormEventNode;
import cyderix.api.tree.RecordNode;
import cyderix.api.tree.TableNode;
import cyderix.remote.ExecuteField;
import cyderix.remote.RecordType;
import cyderix.remote.Table;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;
import cyderix.views.forms.FrmNewExpression;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class AddExpression extends Action {
	ProjectView projectView;

	public AddExpression(ProjectView projectView) {
		super("New Expression");
		this.projectView = projectView;
		this.setToolTipText("New Expression");
		this.setImageDescriptor(Activator.getImageDescriptor("icons/expression.png"));

	}

	public void run() {
		try {
			ISelection selection = projectView.viewer.getSelection();
			Object obj = (((IStructuredSelection) selection).getFirstElement());
			String asigroup = "";
			int viewID = -1;
			String tablename = "";
			Table t = null;
			ExecuteField event;
			if (obj instanceof FieldNode) {
				FieldNode f = (FieldNode) obj;
				// A field counts as ASI when its grandparent is an AsiNode, which gives view ID
				// -1; any other grandparent gives -2.
				boolean isAsi = (f.getParent().getParent() instanceof AsiNode);
				viewID = isAsi ? -1 : -2;
				t = ((TableNode) f.getParent()).getTable();
				tablename = f.getParent().getName();
				event = ExecuteField.buildFromField(f, viewID);
				asigroup = this.getRecordType(f).getSpecInfoCode();
			} else if (obj instanceof FormEventNode) {
				FormEventNode f = (FormEventNode) obj;
				boolean isAsi = (f.getParent().getParent() instanceof AsiNode);
				viewID = isAsi ? -1 : -2;
				if (isAsi) {
					AsiNode asi = (AsiNode) f.getParent().getParent();
					Object[] childs = asi.getChildren();
					// For an ASI event a synthetic folder Table with object ID -1 is built, and
					// its children are the merged children of every TableNode under the AsiNode,
					// so the dialog sees all those fields together.
					t = new Table();
					t.setObjectId(-1);
					t.setFolder(true);
					t.setChildren(new ArrayList<Table>());
					for (Object c : childs) {
						if (c instanceof TableNode) {
							TableNode tn = (TableNode) c;
							t.getChildren().addAll(tn.getTable().getChildren());
							// Label, variable key and widget ID come from the first child table; a
							// later table replaces them only while the label is still null.
							if (t.getLabel() == null) {
								t.setLabel(tn.getTable().getLabel());
								t.setVariableKey(tn.getTable().getVariableKey());
								t.setWidgetId(tn.getTable().getWidgetId());
							}
						}
					}
				} else {
					// For a non-ASI event the grandparent is taken as the table, so tablename
					// stays empty only on the ASI path.
					tablename = f.getParent().getParent().getName();
					t = ((TableNode) f.getParent().getParent()).getTable();
				}
				asigroup = this.getRecordType(f).getSpecInfoCode();
				event = ExecuteField.buildFromForm(f, viewID);

			} else
				throw new Exception("invalid context");
			FrmNewExpression frm = new FrmNewExpression(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					asigroup, viewID, tablename, event, t);
			frm.open();

		} catch (Exception e) {
			Console.error(e);
		}

	}

	/**
	 * Recursive walk upward that returns the record type of the nearest RecordNode ancestor, or
	 * null when the root is reached without finding one.
	 */
	private RecordType getRecordType(ANode n) {
		RecordType ret = null;
		ANode parent = n.getParent();
		if (parent != null) {
			if (parent instanceof RecordNode) {
				ret = ((RecordNode) parent).getRecordType();
			} else {
				ret = getRecordType(parent);
			}
		}
		return ret;
	}
}
