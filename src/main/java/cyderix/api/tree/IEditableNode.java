package cyderix.api.tree;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A node backed by a local file of the workspace project.
 */
public interface IEditableNode {

	IFile getEditableFile(IProject project);

	void deleteLocal(IProgressMonitor monitor) throws CoreException;
}
