/*
 * Console action: when the first selected element is a ReleaseNote, every row of its translation
 * export without a TRANSLATION value is logged with a translator suggestion for its ALIAS, then
 * the missing count is shown. Any other selection does nothing.
 */
package cyderix.views.actions;

import cyderix.api.releases.ReleaseNote;
import cyderix.api.translator.GoogleTranslator;
import cyderix.remote.db.Row;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Lists in the console the record types of the selected release that have no translation on the server,
 * each with a machine-translated suggestion.
 */
public class CheckForTranslations extends Action {

	private ProjectView projectView;

	public CheckForTranslations(ProjectView projectView) {
		super("Check for Translations");
		this.projectView = projectView;
		setToolTipText("Check for Translations");
		setImageDescriptor(Activator.getImageDescriptor("icons/compare.png"));
	}

	public void run() {
		try {
			Object obj = ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			if (obj instanceof ReleaseNote) {
				int missing = 0;
				for (Row r : ExportTranslations.rows(projectView.getProject().getConnector(), (ReleaseNote) obj))
					if (r.get("TRANSLATION") == null) {
						missing++;
						// Each missing row makes one translator call, so a release with many gaps
						// makes as many requests.
						Console.info("No " + ExportTranslations.LANG + " translation of " + r.get("NAME") + " \"" + r.get("ALIAS")
								+ "\", suggested: " + GoogleTranslator.get().translate("en", ExportTranslations.LANG, r.get("ALIAS")));
					}
				projectView.showMessage(missing + " missing translations in " + ((ReleaseNote) obj).getName());
			}
		} catch (Exception e) {
			// A failure on any row, including the translator, stops the loop and the count message
			// is not shown.
			Console.error(e);
		}
	}
}
