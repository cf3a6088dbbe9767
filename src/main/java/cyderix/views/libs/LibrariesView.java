/*
 * When the view's control is created, fills a table with one File per library returned by
 * LibRemoteLoader.list(), each labelled by its library name. A single Properties action serves
 * both the context menu and double-click. It opens the properties dialog for the first selected
 * file.
 */
package cyderix.views.libs;

import com.cyderix.Activator;
import com.cyderix.lib.github.CyderixLib;
import com.cyderix.lib.github.LibRemoteLoader;

import cyderix.views.console.Console;
import cyderix.views.libs.forms.FrmLibProperties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the library repository's files; Properties (context menu or double-click) opens FrmLibProperties.
 */
public class LibrariesView extends ViewPart {

	TableViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((File) element).getName();
			}
		});
		List<File> files = new ArrayList<>();
		try {
			// Any failure while listing is sent to the console, and the table shows the files
			// collected before the failure, possibly none.
			for (CyderixLib lib : LibRemoteLoader.list()) {
				files.add(new File(lib));
			}
		} catch (Exception e) {
			Console.error(e);
		}
		viewer.setInput(files);
		Action properties = new Action("Properties", Activator.getImageDescriptor("icons/properties.gif")) {
			public void run() {
				File f = (File) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
				// With nothing selected, getFirstElement() returns null and the action does
				// nothing. Double-clicks reach this same check.
				if (f != null) {
					new FrmLibProperties(getSite().getShell(), f).open();
				}
			}
		};
		MenuManager menu = new MenuManager();
		menu.add(properties);
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		viewer.addDoubleClickListener(e -> properties.run());
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
