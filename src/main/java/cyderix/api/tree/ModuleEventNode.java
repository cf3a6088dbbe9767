/*
 * Tree node for one event of a record type, listing the script whose code joins the event
 * abbreviation and the record type's full path.
 */
package cyderix.api.tree;

import cyderix.remote.RecordType;
import cyderix.remote.Script;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * One event of a record type, holding the script coded "ABBR:module/type/subType/category".
 */
public class ModuleEventNode extends ANode {
	private String abbr;

	public ModuleEventNode(RecordNode parent, String abbr) {
		super(parent);
		this.abbr = abbr;
	}

	public RecordType getRecordType() {
		return ((RecordNode) parent).getRecordType();
	}

	public String getEventABBR() {
		return abbr;
	}

	@Override
	public Object[] getChildren() {
		ArrayList<ScriptNode> ret = new ArrayList<ScriptNode>();
		// For abbreviation XYZ and full path A/B/C/D, the code looked up is XYZ:A/B/C/D; with no
		// such script the node has no children.
		Script s = getProject().getScripts().getByCode(abbr + ":" + getRecordType().getFullPath());
		if (s != null)
			ret.add(new ScriptNode(this, s));
		return ret.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/event.png").createImage();
	}

	@Override
	public String getName() {
		// When no event has this abbreviation, getByValue gives null and the label reads "1 - null
		// (XYZ)".
		return "1 - " + getProject().getEventsAbreviations().getByValue(abbr) + " (" + abbr + ")";
	}
}
