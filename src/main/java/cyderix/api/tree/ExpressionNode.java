/*
 * Tree leaf for one server expression, mapping it to a local .js file under EXPRESSIONS so it can
 * be edited and deleted locally.
 */
package cyderix.api.tree;

import cyderix.api.util.FileUtil;
import cyderix.remote.Expression;

import com.cyderix.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * An expression, backed by /EXPRESSIONS/<name>.js.
 */
public class ExpressionNode extends ANode implements IEditableNode {
	private Expression expression;

	public ExpressionNode(ANode parent, Expression expression) {
		super(parent);
		this.expression = expression;
	}

	public Expression getExpression() {
		return expression;
	}

	@Override
	public IFile getEditableFile(IProject project) {
		// The file name is the expression name passed through FileUtil.toWindowsName;
		// Project.Expressions.getByFilename applies the same conversion to map a file back to its
		// expression.
		return project.getFile("EXPRESSIONS/" + FileUtil.toWindowsName(expression.getName()) + ".js");
	}

	@Override
	public void deleteLocal(IProgressMonitor monitor) throws CoreException {
		IFile f = getEditableFile(getProject().getWorkspaceProject());
		// A missing file is skipped; true forces deletion even when the file is out of sync with
		// the file system.
		if (f.exists())
			f.delete(true, monitor);
	}

	@Override
	public Object[] getChildren() {
		return new Object[0];
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/expression.png").createImage();
	}

	@Override
	public String getName() {
		return expression.getName();
	}
}
