/*
 * Refreshes one node of the project view's tree viewer each time a property of the editor it is
 * attached to changes, so the tree label follows the editor's dirty or name state.
 */
package cyderix.views.selection;

import cyderix.api.tree.IEditableNode;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import org.eclipse.ui.IPropertyListener;

public class EditorChangeListnener implements IPropertyListener {

    private ProjectView project;
    private IEditableNode node;

    public EditorChangeListnener(ProjectView view, IEditableNode node) {
        this.node = node;
        project = view;
    }

    @Override
    public void propertyChanged(Object source, int propId) {
        try {
            // Refreshes only this node rather than the whole tree; a failure is logged to the
            // console instead of reaching the workbench.
            project.viewer.refresh(node);
        } catch (Exception e) {
            Console.error(e);
        }
    }
}
