/*
 * Creates a new JavaScript workspace project from the wizard's settings and fills it from the
 * server. performFinish reads both pages on the UI thread, then runs doFinish in a forked,
 * cancelable operation. doFinish replaces any project of the same name, sets up the JavaScript
 * nature and validator builder, creates a "conf" folder, then loads the project from the server
 * and saves it with the chosen override options. Errors come back wrapped and are shown in a
 * dialog, and the wizard stays open.
 */
package cyderix.wizards;

import cyderix.api.factory.ProjectSettings;
import cyderix.api.tree.Project;
import cyderix.remote.project.loader.OverrideOptions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ProjectNewWizard extends Wizard implements INewWizard {

    private ProjectWizardPage page;
    private ProjectWizardOptionsPage options;

    public ProjectNewWizard() {
        // Asks the wizard container for a progress bar, which the forked run in performFinish
        // reports to.
        this.setNeedsProgressMonitor(true);
    }

    public void addPages() {
        // The order pages are added is the order shown: connection settings first, then download
        // options.
        page = new ProjectWizardPage();
        addPage(page);
        options = new ProjectWizardOptionsPage();
        addPage(options);
    }

    public boolean performFinish() {
        // Widgets may only be read on the UI thread, so both pages are read here before the
        // background run starts.
        final ProjectSettings settings = page.getSettings();
        final OverrideOptions opts = options.getOverrideOptions();
        IRunnableWithProgress op = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try {
                    doFinish(settings, opts, monitor);
                } catch (Exception e) {
                    // Wraps any failure so it can pass through run() and be unwrapped in the catch
                    // below.
                    throw new InvocationTargetException(e);
                } finally {

                    // Ends the progress task whether doFinish succeeds or fails.
                    monitor.done();
                }
            }
        };
        try {
            // Forks to a background thread and allows cancel; the call returns after the operation
            // ends.
            getContainer().run(true, true, op);
        } catch (InterruptedException e) {
            // Returning false keeps the wizard open after an interruption.
            return false;
        } catch (InvocationTargetException e) {
            Throwable realException = e.getTargetException();
            // A cancel from the monitor gets a warning dialog; any other failure shows its message
            // as an error.
            if (realException instanceof OperationCanceledException) {
                MessageDialog.openWarning(getShell(), "Cyderix Project Creation", "Operation was canceled by user");
            } else {
                MessageDialog.openError(getShell(), "Cyderix Project Creation Error", realException.getMessage());
            }

            return false;
        }
        return true;
    }

    private void doFinish(ProjectSettings settings, OverrideOptions opts, IProgressMonitor monitor) throws Exception {
        monitor.beginTask("Creating " + settings.getName(), 2);
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(settings.getName());
        // An existing project with the same name is deleted together with its contents before it
        // is created again.
        if (project.exists()) {
            project.delete(true, monitor);
        }

        IProjectDescription desc = project.getWorkspace().newProjectDescription(project.getName());
        // Gives the project the JSDT JavaScript nature and its validator as the only builder.
        desc.setNatureIds(new String[]{"org.eclipse.wst.jsdt.core.jsNature"});
        ICommand command = desc.newCommand();
        command.setBuilderName("org.eclipse.wst.jsdt.core.javascriptValidator");
        desc.setBuildSpec(new ICommand[]{command});
        project.create(desc, monitor);

        // The project must be open before the conf folder can be created inside it.
        project.open(monitor);
        IFolder confFolder = project.getFolder("conf");
        confFolder.create(true, true, monitor);
        Project p = new Project(settings);
        p.setSettings(settings);
        // Loads the content from the server before saving it, both under the same override
        // options.
        p.loadFromServer(monitor, opts);

        p.save(monitor, opts);

    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {

    }

}
