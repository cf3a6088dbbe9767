/*
 * Tree node for one module, directly under a Project. Its children are built fresh on every
 * request as one RecordNode per record type, in the module's order.
 */
package cyderix.api.tree;

import cyderix.remote.Module;
import cyderix.remote.RecordType;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * One module, with a RecordNode per record type.
 */
public class ModuleNode extends ANode {
	private Module module;

	public ModuleNode(Project parent, Module module) {
		super(parent);
		this.module = module;
	}

	@Override
	public Object[] getChildren() {
		ArrayList<RecordNode> ret = new ArrayList<RecordNode>();
		for (RecordType t : module.getRecordTypes())
			ret.add(new RecordNode(this, t));
		return ret.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/master.png").createImage();
	}

	@Override
	public String getName() {
		return module.getName();
	}
}
