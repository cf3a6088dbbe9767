/*
 * Tree contract: a parent, children whose loading may fail, an icon.
 */
package cyderix.api.tree;

import org.eclipse.swt.graphics.Image;

public interface INode {

	Object getParent();

	Object[] getChildren() throws Exception;

	Image getImage();
}
