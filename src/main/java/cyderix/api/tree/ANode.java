/*
 * Base class for nodes of a tree shown in an Eclipse viewer, each holding a parent link, a
 * SyncRoot.SyncStatus and a merged flag. getProject and getRoot walk parent links upward to the
 * nearest Project or Root. Names drive ordering, equality and display text, and getTreeText and
 * getHtmlText recursively export a subtree with children sorted by name. refresh schedules run on
 * the UI thread, which asks the Root's viewer to redraw this node.
 */
package cyderix.api.tree;

import cyderix.views.console.Console;

import java.util.Arrays;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.ui.PlatformUI;

public abstract class ANode
		implements IAdaptable, INode, Runnable, Comparable<ANode> {

	/**
	 * Orders nodes by name alone, which is the order Arrays.sort gives in the text exports.
	 */
	@Override
	public int compareTo(ANode o) {
		return getName().compareTo(o.getName());
	}

	public ANode(ANode parent) {
		markasmerged = false;
		this.parent = parent;
	}

	public abstract String getName();

	protected ANode parent;
	protected SyncRoot.SyncStatus status = SyncRoot.SyncStatus.none;
	protected boolean markasmerged;

	/**
	 * Accepts only a Root, so after this call getRoot returns that root directly.
	 */
	public void setParent(Root root) {
		this.parent = root;
	}

	public SyncRoot.SyncStatus getStatus() {
		return status;
	}

	public void setStatus(
			SyncRoot.SyncStatus status) {
		this.status = status;
	}

	public void markAsMerged() {
		markasmerged = true;
	}

	public boolean isMarkedAsMerged() {
		return markasmerged;
	}

	public void unmarkAsMerged() {
		markasmerged = false;
	}

	@Override
	public ANode getParent() {
		return parent;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Any object whose toString equals this node's name counts as equal; a null argument throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		return this.toString().equals(obj.toString());
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Walks parent links upward and returns the first Project found, or null when the chain ends
	 * without one.
	 */
	public Project getProject() {
		Project ret = null;
		if (this.parent != null) {
			if (this.parent instanceof Project) {
				ret = (Project) this.parent;
			} else {
				ret = this.parent.getProject();
			}
		}
		return ret;
	}

	/**
	 * Same walk as getProject, but stops at the first Root.
	 */
	public Root getRoot() {
		Root ret = null;
		if (this.parent != null) {
			if (this.parent instanceof Root) {
				ret = (Root) this.parent;
			} else {
				ret = this.parent.getRoot();
			}
		}
		return ret;
	}

	public TitleAreaDialog getDialog() {
		return null;
	}

	/**
	 * Meant to run on the UI thread via refresh; if there is no Root or the viewer fails, the
	 * exception is logged to Console instead of propagating.
	 */
	@Override
	public void run() {
		try {
			getRoot().getViewer().refresh(this, true);
		} catch (Exception e) {
			Console.error(e);
		}
	}

	/**
	 * asyncExec queues run on the display thread and returns at once, so the viewer is touched
	 * only from the SWT UI thread.
	 */
	public void refresh() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(this);
	}

	/**
	 * Indents each line with one tab per level; for example a node A at level 0 with children c
	 * and b yields "A\n\tb\n\tc\n".
	 */
	public String getTreeText(int level) throws Exception {
		String text = "";
		for (int i = 0; i < level; i++) {
			text += "\t";
		}
		text += getName() + "\n";

		Object[] childs = getChildren();
		Arrays.sort(childs);
		level++;
		for (Object child : childs) {
			if (child instanceof ANode) {
				text += ((ANode) child).getTreeText(level);
			}
		}
		return text;
	}

	/**
	 * Emits "<li>" plus the name, then a nested <ul> of the sorted children only when there is at
	 * least one child.
	 */
	public String getHtmlText() throws Exception {
		String text = "";

		text += "<li>" + getName();

		Object[] childs = getChildren();
		Arrays.sort(childs);
		if (childs.length > 0) {
			text += "<ul>";
			for (Object child : childs) {
				if (child instanceof ANode) {
					text += ((ANode) child).getHtmlText();
				}
			}
			text += "</ul>";
		}

		return text;
	}
}
