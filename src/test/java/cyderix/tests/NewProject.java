/*
 * Drives the project wizard through its widgets. fill opens the dialog without blocking, picks the
 * connector, types into text fields found by their labels and sets the download options on the
 * second page; create then finishes the wizard and returns the workspace project of that name.
 * Controls are located by the visible text of a label or button, searched depth first, and a field
 * is the sibling placed right after its label, so each page's layout order matters.
 */
package cyderix.tests;

import static org.junit.Assert.assertTrue;

import cyderix.wizards.ProjectNewWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** Runs the New Cyderix Project wizard as a person would, against the server stand-in at base. */
public class NewProject {

	/** The wizard, open on its first page, with every field of both pages filled (password empty when null). */
	public static WizardDialog fill(String name, String type, String base, String password, boolean expressions, boolean modules) {
		ProjectNewWizard w = new ProjectNewWizard();
		WizardDialog d = new WizardDialog(null, w);
		// With blocking off, open returns at once, so the caller can fill the pages on the same UI
		// thread.
		d.setBlockOnOpen(false);
		d.open();
		Composite page = (Composite) w.getPages()[0].getControl();
		Combo connector = (Combo) field(page, "&Connector");
		connector.setText(type);
		// The Modify event is sent explicitly so listeners on the combo see the chosen connector
		// before the text fields are set.
		connector.notifyListeners(SWT.Modify, new Event());
		String[][] values = { { "&Project Name:", name }, { "&Agency:", "PRJ" }, { "&Username:", "ADMIN" },
				{ "&Password:", password }, { "&BIZ Url:", type.equals("REST") ? base : "" } };
		// A null value, such as a null password, leaves that field untouched; the URL is typed
		// only for REST and is blank otherwise.
		for (String[] v : values)
			if (v[1] != null)
				((Text) field(page, v[0])).setText(v[1]);
		IWizardPage options = w.getPages()[1];
		((Button) find((Composite) options.getControl(), "Download &Expressions")).setSelection(expressions);
		((Button) find((Composite) options.getControl(), "Download &Modules")).setSelection(modules);
		return d;
	}

	public static IProject create(String name, String type, String base, boolean expressions, boolean modules) {
		WizardDialog d = fill(name, type, base, "secret", expressions, modules);
		assertTrue(d.getCurrentPage().getWizard().performFinish());
		d.close();
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** The control that follows the label with this text. */
	public static Control field(Composite c, String label) {
		Control l = find(c, label);
		Control[] siblings = l.getParent().getChildren();
		// The loop stops one short of the end, so a label that is its parent's last child yields
		// null.
		for (int i = 0; i < siblings.length - 1; i++)
			if (siblings[i] == l)
				return siblings[i + 1];
		return null;
	}

	/** The label or button with this text, searched depth first. */
	public static Control find(Composite c, String text) {
		for (Control child : c.getChildren()) {
			if (child instanceof Label && text.equals(((Label) child).getText())
					|| child instanceof Button && text.equals(((Button) child).getText()))
				return child;
			if (child instanceof Composite) {
				Control f = find((Composite) child, text);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
