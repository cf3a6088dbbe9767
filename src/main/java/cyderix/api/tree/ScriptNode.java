package cyderix.api.tree;

import cyderix.remote.Script;
import cyderix.views.forms.FrmScriptProperties;

import com.cyderix.Activator;

import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A server script, backed by /SCRIPTS/<fileName>.js.
 */
public class ScriptNode extends ANode implements IEditableNode {

	/** Kept on the local file: the server's modification date of the text it was written with. */
	public static final QualifiedName MODIFICATION_DATE = new QualifiedName("cyderix", "modificationDate");

	protected Script script;

	public ScriptNode(ANode parent, Script script) {
		super(parent);
		this.script = script;
	}

	public Script getScript() {
		return script;
	}

	@Override
	public IFile getEditableFile(IProject project) {
		return project.getFile("SCRIPTS/" + script.getFileName() + ".js");
	}

	@Override
	public void deleteLocal(IProgressMonitor monitor) throws CoreException {
		IFile f = getEditableFile(getProject().getWorkspaceProject());
		if (f.exists())
			f.delete(true, monitor);
		getProject().removeFromFavorite(script);
	}

	/**
	 * True when there is no local copy, or it was not written from the server text of the
	 * script's current modification date.
	 */
	public boolean isChanged(IProject project) throws CoreException {
		IFile f = getEditableFile(project);
		return !f.exists() || !Objects.equals(f.getPersistentProperty(MODIFICATION_DATE), script.getModificationDate());
	}

	/** The copy in the source-control project of the settings, or null. */
	public IFile getSCCSFile() {
		String sccs = getProject().getSettings().getSCCSProject();
		if (sccs == null || sccs.trim().isEmpty())
			return null;
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getProject(sccs).getFile("SCRIPTS/" + script.getSCCSFileName());
		return f.exists() ? f : null;
	}

	@Override
	public TitleAreaDialog getDialog() {
		return new FrmScriptProperties(Display.getDefault().getActiveShell(), this);
	}

	@Override
	public Object[] getChildren() throws Exception {
		return new Object[0];
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/openScript.png").createImage();
	}

	@Override
	public String getName() {
		return script.getCode();
	}
}
