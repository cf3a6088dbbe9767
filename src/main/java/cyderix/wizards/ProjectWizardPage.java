/*
 * First wizard page, collecting the project's name, credentials, connector type, environment and
 * connection URLs. The page acts as the modify listener for its text fields and connector combo.
 * On each change it switches which fields are enabled for the chosen connector, builds a
 * ProjectSettings through getSettings and validates it. A validation failure becomes the page
 * error and blocks completion. The wizard reads the final settings through getSettings.
 */
package cyderix.wizards;

import cyderix.api.factory.ProjectSettings;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ProjectWizardPage extends WizardPage implements ModifyListener {

    private Text projectName;
    private Text projectAgency;
    private Text username;
    private Text password;

    private Combo connectorType;
    private Text projectBIZURL;
    private Text projectGateway;
    private Text projectGatewayAccess;
    private Combo environment;

    public ProjectWizardPage() {
        super("wizardPage");
        setTitle("Cyderix Project");
        setDescription("This wizard creates a new Cyderix Project.");
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 2;
        layout.verticalSpacing = 9;
        projectName = addField(container, "&Project Name:");
        projectAgency = addField(container, "&Agency:");
        username = addField(container, "&Username:");
        password = addPasswordField(container, "&Password:");

        // Only the connector combo gets this listener, since its value decides which fields are
        // enabled.
        connectorType = createCombo(container, "&Connector", new String[]{"REST", "CLOUD"}, SWT.READ_ONLY, "REST");
        connectorType.addModifyListener(this);
        // The environment combo has no listener, so changing it alone does not revalidate the
        // page.
        environment = createCombo(container, "&Environment", new String[]{"DEV", "TEST", "STAGE", "CONFIG", "SUPP", "PROD"}, SWT.READ_ONLY, "DEV");
        projectBIZURL = addField(container, "&BIZ Url:");
        projectGateway = addField(container, "&Gateway Url:");
        projectGatewayAccess = addField(container, "&Access Key");


        initialize();
        setControl(container);
        // Called once with a null event after every widget exists, to set the starting field
        // states and validate the empty form.
        modifyText(null);
    }

    @Override
    public void modifyText(ModifyEvent evt) {
        // Both combos are read-only, so the connector is always REST or CLOUD: CLOUD enables only
        // the environment, REST enables only the URL and access key fields.
        boolean isrest = connectorType.getText().equals("REST");
        boolean isCLOUD = connectorType.getText().equals("CLOUD");
        environment.setEnabled(isCLOUD);
        if (isCLOUD) {
            projectBIZURL.setEnabled(false);
            projectGateway.setEnabled(false);
            projectGatewayAccess.setEnabled(false);
        } else {
            projectBIZURL.setEnabled(isrest);
            projectGateway.setEnabled(isrest);
            projectGatewayAccess.setEnabled(isrest);
        }
        try {
            // Any exception from validate becomes the page error, and its message blocks
            // completion until the input passes.
            getSettings().validate();
            updateStatus(null);
        } catch (Exception e) {
            updateStatus(e.getMessage());
        }

    }

    private Text addField(Composite container, String labeltext) {
        // Plain fields are single-line and bordered; each one also gets this page as its modify
        // listener through the three-argument addField.
        return addField(container, labeltext, SWT.BORDER | SWT.SINGLE);
    }

    private Text addPasswordField(Composite container, String labeltext) {
        // Masks the typed characters; the password still goes into the settings through
        // getSettings.
        return addField(container, labeltext, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
    }

    private Combo createCombo(Composite container, String label, String[] values, int style, String selectedvalue) {

        Label l = new Label(container, SWT.NONE);
        l.setText(label);

        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;


        // Sets the initial value before the caller adds any listener, so that choice fires no
        // modifyText.
        Combo t = new Combo(container, SWT.DROP_DOWN | style);
        for (String item : values) {
            t.add(item);
        }
        if (selectedvalue != null) {
            t.setText(selectedvalue);
        }
        t.setLayoutData(data);
        return t;
    }

    /**
     * Adds a label and a text field that fills the row, and listens to it so every keystroke
     * revalidates.
     */
    private Text addField(Composite container, String labeltext, int style) {
        Label label = new Label(container, SWT.NULL);
        label.setText(labeltext);

        Text t = new Text(container, style);
        t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        t.addModifyListener(this);
        return t;
    }

    private void initialize() {

    }

    private void updateStatus(String message) {
        setErrorMessage(message);
        // The page is complete only when there is no error message.
        setPageComplete(message == null);
    }

    /**
     * Builds new settings from the current widget text on each call; the positional constructor
     * receives empty strings and false flags in the slots this page does not collect.
     */
    public ProjectSettings getSettings() {
        ProjectSettings settings = new ProjectSettings(
                projectName.getText(),
                "",
                projectAgency.getText(),
                username.getText(),
                password.getText(),
                "",
                connectorType.getText(),
                projectBIZURL.getText(),
                false,
                projectGateway.getText(),
                projectGatewayAccess.getText(),
                "",
                false,
                "",
                environment.getText());
        return settings;
    }
}
