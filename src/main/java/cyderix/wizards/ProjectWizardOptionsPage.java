/*
 * Second wizard page, with two checkboxes that choose whether expressions and modules are
 * downloaded when a project is created. Both boxes start checked and the page is always complete,
 * since nothing on it can fail validation. getOverrideOptions turns the current checkbox states
 * into the options the wizard passes to the loader.
 */
package cyderix.wizards;

import cyderix.remote.project.loader.OverrideOptions;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ProjectWizardOptionsPage extends WizardPage {

    private Button downloadExpressions;
    private Button downloadModules;

    public ProjectWizardOptionsPage() {
        super("wizardPage");
        setTitle("Cyderix Project");
        setDescription("This wizard creates a new Cyderix Project.");
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 1;
        layout.verticalSpacing = 9;

        // The ampersand marks the next letter as the keyboard mnemonic for the checkbox.
        downloadExpressions = addCheckBox(container, "Download &Expressions");
        downloadModules = addCheckBox(container, "Download &Modules");

        initialize();
        // Nothing in the try can throw, so this always clears the error and marks the page
        // complete.
        valueChanged();
        setControl(container);
    }

    private Button addCheckBox(Composite container, String labeltext) {
        Button t = new Button(container, SWT.CHECK);
        t.setText(labeltext);
        t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each checkbox starts checked, so downloads are on unless the user turns them off.
        t.setSelection(true);
        return t;
    }

    private void initialize() {

    }

    private void valueChanged() {
        try {

            updateStatus(null);
        } catch (Exception e) {
            updateStatus(e.getMessage());
        }
    }

    private void updateStatus(String message) {
        setErrorMessage(message);
        // The page counts as complete exactly when there is no error message.
        setPageComplete(message == null);
    }

    /**
     * Reads the checkbox widgets, so it needs createControl to have run first.
     */
    public OverrideOptions getOverrideOptions() {

        // The first two flags are fixed at true and false; only the last two come from the
        // checkboxes.
        return new OverrideOptions(true, false, downloadExpressions.getSelection(), downloadModules.getSelection());
    }
}
