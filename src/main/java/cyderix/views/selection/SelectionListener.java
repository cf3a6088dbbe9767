/*
 * Filters the project view to match the JavaScript file picked in the workbench selection. The
 * parent folder name tells whether the file is an expression or a script, with one extra level
 * skipped for folders named "aa". The name without ".js" is looked up in the project's matching
 * collection, and the result's name or code becomes the view filter. Selecting something other
 * than a file, or a file that is not .js, clears the filter.
 */
package cyderix.views.selection;

import cyderix.remote.Expression;
import cyderix.remote.Script;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public class SelectionListener implements ISelectionListener {
    private ProjectView view;

    public SelectionListener(ProjectView view ){
        this.view =view;
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection sel) {

        try {
            // Selections that are not structured leave the current filter unchanged.
            if (sel instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) sel;
                Object obj = ss.getFirstElement();
                if (obj instanceof IFile) {

                    IFile f = (IFile) obj;
                    String ext = f.getFileExtension();
                    if (ext != null && ext.toLowerCase().equals("js")) {
                        String name = f.getName();
                        // The extension check guarantees a three-character ".js" suffix, so
                        // "main.js" becomes "main" for the lookup by file name.
                        name = name.substring(0, name.length() - 3);
                        String type = f.getParent().getName();
                        // For a file inside a folder named "aa", the grandparent folder decides
                        // the type.
                        if (type.equalsIgnoreCase("aa")) {
                            type = f.getParent().getParent().getName();
                        }


                        // A .js file in any other folder, or one with no match, leaves the filter
                        // as it was.
                        if (type.equalsIgnoreCase("expressions")) {
                            Expression exp = this.view.getProject().getExpressions().getByFilename(name);
                            if (exp != null) {
                                view.filter(exp.getName());
                            }

                        } else if (type.equalsIgnoreCase("scripts")) {
                            Script s = this.view.getProject().getScripts().getByFilename(name);
                            if (s != null) {
                                view.filter(s.getCode());
                            }
                        }

                    } else {
                        // A file that is not JavaScript clears the filter with an empty string.
                        this.view.filter("");
                    }


                } else {
                    this.view.filter("");
                }

            }
        } catch (Exception e) {
            Console.error(e);
        }
    }

}
