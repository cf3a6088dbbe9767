/*
 * Shows a read-only, resizable properties dialog for one library file, with its name, version
 * count, latest update details and description. The title is set in create(), and createDialogArea
 * builds a two-column grid of label and value pairs from the file's library. The library's history
 * is fetched from the remote loader only when it has not been loaded yet. Any failure while
 * building the fields is shown as an error in the title area rather than closing the dialog.
 */
package cyderix.views.libs.forms;

import cyderix.views.libs.File;

import com.cyderix.lib.github.CyderixLib;
import com.cyderix.lib.github.LibRemoteLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FrmLibProperties extends TitleAreaDialog {

    /**
     * The file whose library supplies every value in the dialog, set once by the constructor.
     */
    private File f;

    public FrmLibProperties(Shell parentShell, File f) {
        super(parentShell);
        this.f = f;
    }

    public void create() {
        // The title area exists only after super.create(), so the title must be set after this
        // call.
        super.create();
        setTitle("File: " + f.getName());
    }

    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        try {

            Composite container = new Composite(area, SWT.NONE);
            container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // Two columns with unequal widths, so each createInfo call fills one row: the label on
            // the left and the text on the right.
            GridLayout layout = new GridLayout(2, false);
            container.setLayout(layout);
            //used text not label for the fields because labels are not
            //selectable

            CyderixLib lib = f.getLib();
            // Loads the history lazily, so the remote loader is hit only the first time a
            // library's properties are opened.
            if (lib.getHistory() == null) {
                LibRemoteLoader.loadHistory(lib);
            }

            createInfo(container, "Name", f.getName());
            // The version is the count of history entries, so a library with three recorded
            // changes shows "3".
            createInfo(container, "Version", lib.getHistory().size() + "");
            if (lib.getHistory().size() > 0) {
                // Entry 0 supplies the author, date and message of the update shown; these rows
                // are left out when the history is empty.
                createInfo(container, "Updated By", lib.getHistory().get(0).getAuthor());

                String date = lib.getHistory().get(0).getDate();
                // The stored date is parsed as an ISO-style UTC timestamp with a literal trailing
                // Z, so a string in any other shape throws and falls into the catch below.
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = format.parse(date);
                // No time zone is set on this formatter, so the UTC instant is shown in the JVM's
                // default zone as day/month/year.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                date = sdf.format(d);

                createInfo(container, "Updated On", date);
                createInfo(container, "Update Message", lib.getHistory().get(0).getMessage());
            }
            // Added last and multi-line, so the description takes the remaining vertical space of
            // the dialog.
            createInfo(container, "Description", lib.getDetails(), true);

        } catch (Exception e) {
            // Rows created before the failure stay visible; the exception message appears as an
            // error in the title area.
            setMessage(e.getMessage(), IMessageProvider.ERROR);
        }
        return area;
    }

    /**
     * With multi set, the text gets scroll bars and grabs spare height as well as width; a null
     * value leaves the field empty.
     */
    private Text createInfo(Composite container, String label, String value, boolean multi) {
        Label l = new Label(container, SWT.NONE);
        l.setText(label);

        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;

        int style = SWT.BORDER | SWT.READ_ONLY;
        if (multi) {
            style |= SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
            data.grabExcessVerticalSpace = true;
            data.verticalAlignment = GridData.FILL;
        }


        Text t = new Text(container, style);
        if (value != null) {
            t.setText(value);
        }

        t.setLayoutData(data);
        return t;
    }

    /**
     * A single-line version of the other createInfo that returns nothing; a null value leaves the
     * field empty.
     */
    private void createInfo(Composite container, String label, String value) {
        Label l = new Label(container, SWT.NONE);
        l.setText(label);

        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;

        Text t = new Text(container, SWT.BORDER | SWT.READ_ONLY);
        if (value != null) {
            t.setText(value);
        }

        t.setLayoutData(data);
    }

    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    /**
     * Opens the dialog at 800 by 600 pixels; isResizable lets the user change this size
     * afterwards.
     */
    protected Point getInitialSize() {
        return new Point(800, 600);
    }
}
