/*
 * Builds the tree children of one record type lazily: on the first request it makes one
 * ModuleEventNode per event abbreviation of the project, then a page flow, an ASI and an ASIT
 * node, and it caches that list. Its dialog edits the record type, and its label is the type's
 * full path.
 */
package cyderix.api.tree;

import cyderix.remote.RecordType;
import cyderix.views.forms.FrmRecord;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A record type: one "1 - " node per event, then "2 - Page Flow", "3 - ASI" and "4 - ASIT".
 */
public class RecordNode extends ANode {
	private RecordType recordType;
	private ArrayList<ANode> children;

	public RecordNode(ModuleNode parent, RecordType recordType) {
		super(parent);
		this.recordType = recordType;
	}

	public RecordType getRecordType() {
		return recordType;
	}

	@Override
	public Object[] getChildren() {
		// The list is built once. Later calls return the same node objects, so the project's event
		// abbreviations are read only on the first call.
		if (children == null) {
			children = new ArrayList<ANode>();
			for (String abbr : getProject().getEventsAbreviations().values())
				children.add(new ModuleEventNode(this, abbr));
			children.add(new PageFlowNode(this));
			children.add(new AsiNode(this));
			children.add(new AsitNode(this));
		}
		return children.toArray();
	}

	@Override
	public TitleAreaDialog getDialog() {
		return new FrmRecord(Display.getDefault().getActiveShell(), recordType);
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/record.png").createImage();
	}

	@Override
	public String getName() {
		return recordType.getFullPath();
	}
}
