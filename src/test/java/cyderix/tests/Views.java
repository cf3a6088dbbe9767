package cyderix.tests;

import cyderix.api.factory.ProjectFactory;
import cyderix.api.tree.ANode;
import cyderix.api.tree.INode;
import cyderix.api.tree.Project;
import cyderix.views.ProjectView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.DrillDownAdapter;

/**
 * A ProjectView joined as its createPartControl joins it, begun behind the licence check: its tree, the view's own
 * providers and actions, showing a project loaded from the server stand-in through refresh(project).
 */
public class Views {

	public static ProjectView open(IProject ip) throws Exception {
		ProjectView v = new ProjectView();
		v.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer").getViewSite());
		v.tree = new FilteredTree(new Shell(), SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter(), true);
		v.viewer = v.tree.getViewer();
		Field f = ProjectView.class.getDeclaredField("drillDownAdapter");
		f.setAccessible(true);
		f.set(v, new DrillDownAdapter(v.viewer));
		v.viewer.setContentProvider((org.eclipse.jface.viewers.IContentProvider) inner(v, "ViewContentProvider"));
		v.viewer.setLabelProvider((org.eclipse.jface.viewers.IBaseLabelProvider) inner(v, "ViewLabelProvider"));
		v.viewer.setInput(v.getViewSite());
		Method m = ProjectView.class.getDeclaredMethod("makeActions");
		m.setAccessible(true);
		m.invoke(v);
		Project p = Project.load(ip);
		ProjectFactory.add(p);
		v.refresh(p);
		return v;
	}

	private static Object inner(ProjectView v, String name) throws Exception {
		Constructor<?> c = Class.forName(ProjectView.class.getName() + "$" + name).getDeclaredConstructor(ProjectView.class);
		c.setAccessible(true);
		return c.newInstance(v);
	}

	/** Selects the node found by following the names from the root, and returns it. */
	public static ANode select(ProjectView v, String... path) throws Exception {
		INode n = v.getProject().getRoot();
		for (String name : path) {
			INode next = null;
			for (Object c : n.getChildren())
				if (c instanceof ANode && ((ANode) c).getName().equals(name))
					next = (INode) c;
			if (next == null)
				throw new AssertionError(name + " not found under " + n);
			n = next;
		}
		v.viewer.setSelection(new StructuredSelection(n));
		return (ANode) n;
	}

	/** Runs answer on the next shell that opens (a dialog an action opens and waits on), once it shows. */
	public static void onDialog(Consumer<Shell> answer) {
		Display d = Display.getCurrent();
		List<Shell> before = Arrays.asList(d.getShells());
		d.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : d.getShells())
					if (!before.contains(s) && s.isVisible()) {
						answer.accept(s);
						return;
					}
				d.timerExec(100, this);
			}
		});
	}

	/** Presses the button with this text in the shell. */
	public static void press(Shell s, String button) {
		NewProject.find(s, button).notifyListeners(SWT.Selection, new Event());
	}

	/** Runs the event loop until done says so, or fails after 20 s. */
	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		Display d = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			if (!d.readAndDispatch())
				Thread.sleep(10);
		}
	}

	/** Runs the event loop until the Cyderix console holds text. */
	public static void waitConsole(String text) throws InterruptedException {
		waitFor(() -> Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.anyMatch(c -> c.getName().equals("Cyderix") && ((MessageConsole) c).getDocument().get().contains(text)));
	}
}
