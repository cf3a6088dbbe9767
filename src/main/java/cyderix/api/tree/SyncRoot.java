/*
 * Collects nodes under a status as they are added and records that status on each node. It shows
 * one synthetic group node for each status that has at least one member. Groups come out in enum
 * order (none, same, changed) because the map is an EnumMap. Each group node's children are the
 * live list, and its label carries the current count.
 */
package cyderix.api.tree;

import com.cyderix.Activator;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

/**
 * The root of the tree after a synchronize: the project's local files grouped by their status against the server.
 */
public class SyncRoot extends Root {

	public enum SyncStatus {
		none, same, changed
	}

	private Map<SyncStatus, List<ANode>> groups = new EnumMap<SyncStatus, List<ANode>>(SyncStatus.class);

	public SyncRoot(Project project, TreeViewer viewer) {
		super(project, viewer);
	}

	public void add(ANode node, SyncStatus status) {
		node.setStatus(status);
		// A status seen for the first time gets a new list, so statuses never added produce no
		// group.
		groups.computeIfAbsent(status, s -> new ArrayList<ANode>()).add(node);
	}

	@Override
	public Object[] getChildren() {
		ArrayList<ANode> ret = new ArrayList<ANode>();
		for (Map.Entry<SyncStatus, List<ANode>> g : groups.entrySet())
			ret.add(new ANode(getProject()) {
				@Override
				public Object[] getChildren() {
					return g.getValue().toArray();
				}

				@Override
				public Image getImage() {
					// Only the same group gets the synchronize icon. The none and changed groups
					// share the outgoing-change icon.
					return Activator.getImageDescriptor(g.getKey() == SyncStatus.same ? "icons/synchronize.png" : "icons/outgo_change.png").createImage();
				}

				@Override
				public String getName() {
					return g.getKey() + " (" + g.getValue().size() + ")";
				}
			});
		return ret.toArray();
	}
}
