package cyderix.api.tree;

import cyderix.remote.Script;
import cyderix.remote.Scripts;

import com.cyderix.Activator;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.swt.graphics.Image;

/**
 * A numbered group of scripts, such as "1 - Libraries" or a page's "1 - On Load". Library scripts
 * (codes starting with "include") show as IncludeNodes, and a library listed twice as a
 * DuplicateIncludeNode.
 */
public class ScriptsNode extends ANode {
	private String name;
	private int index;
	private String iconFile;
	private Scripts scripts = new Scripts();

	public ScriptsNode(ANode parent, String name, int index) {
		this(parent, name, index, "openScript.png");
	}

	public ScriptsNode(ANode parent, String name, int index, String iconFile) {
		super(parent);
		this.name = name;
		this.index = index;
		this.iconFile = iconFile;
	}

	public void add(Script s) {
		scripts.add(s);
	}

	public boolean isEmpty() {
		return scripts.isEmpty();
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** The name without its index, e.g. "On Load". */
	public String getEvent() {
		return name;
	}

	@Override
	public Object[] getChildren() {
		ArrayList<ScriptNode> ret = new ArrayList<ScriptNode>();
		HashSet<String> seen = new HashSet<String>();
		for (Script s : scripts) {
			if (!s.getCode().toLowerCase().startsWith("include"))
				ret.add(new ScriptNode(this, s));
			else if (seen.add(s.getCode()))
				ret.add(new IncludeNode(this, s));
			else
				ret.add(new DuplicateIncludeNode(this, s));
		}
		return ret.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/" + iconFile).createImage();
	}

	@Override
	public String getName() {
		return index + " - " + name;
	}
}
