/*
 * Shows a Cyderix project as a filterable SWT tree inside an Eclipse view, and hangs the plug-in's
 * node actions on that tree. createPartControl validates the license, picks the last used project
 * or the first open project that has conf/conf.aap, and schedules a ProjectLoader job with a
 * listener bound to this view. Until a Root arrives through setTreeRoot or refresh, the content
 * provider shows loadingMessage as the only element. makeActions builds every action once. The
 * pull-down and toolbar get a fixed set, and the context menu is rebuilt on each opening from the
 * type of the first selected node, after adjustSecurity enables or disables actions from the
 * project settings. Workspace changes and finished actions refresh single nodes on the UI thread
 * through asyncExec.
 */
package cyderix.views;

import cyderix.ResourceChange;
import cyderix.api.factory.ProjectFactory;
import cyderix.api.junit.Junit;
import cyderix.api.junit.Junits;
import cyderix.api.releases.ReleaseNote;
import cyderix.api.releases.ReleaseNoteEntry;
import cyderix.api.releases.ReleaseNoteType;
import cyderix.api.releases.ReleaseNotes;
import cyderix.api.servers.Server;
import cyderix.api.tree.ANode;
import cyderix.api.tree.AsitNode;
import cyderix.api.tree.EventNode;
import cyderix.api.tree.EventsNode;
import cyderix.api.tree.ExpressionNode;
import cyderix.api.tree.FieldNode;
import cyderix.api.tree.FormEventNode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.INode;
import cyderix.api.tree.ModuleEventNode;
import cyderix.api.tree.ModuleNode;
import cyderix.api.tree.PageFlowStepPageNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.RecordNode;
import cyderix.api.tree.Root;
import cyderix.api.tree.ScriptNode;
import cyderix.api.tree.ScriptsNode;
import cyderix.api.tree.TableNode;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.remote.project.loader.ProjectLoader;
import cyderix.remote.project.loader.ProjectLoaderListener;
import cyderix.views.actions.AddExpression;
import cyderix.views.actions.AddScript;
import cyderix.views.actions.AddScriptUnitTest;
import cyderix.views.actions.AddToReleaseNote;
import cyderix.views.actions.ArchiveAction;
import cyderix.views.actions.AssociateScript;
import cyderix.views.actions.AutoFilterAction;
import cyderix.views.actions.CheckForTranslations;
import cyderix.views.actions.CommitAction;
import cyderix.views.actions.CompareWithLocal;
import cyderix.views.actions.CompareWithOtherServer;
import cyderix.views.actions.CompareWithSCCS;
import cyderix.views.actions.CompareWithServer;
import cyderix.views.actions.CompressAction;
import cyderix.views.actions.CopyFieldName;
import cyderix.views.actions.CopyStructure;
import cyderix.views.actions.DeleteRelease;
import cyderix.views.actions.DisableExpression;
import cyderix.views.actions.DoubleClickAction;
import cyderix.views.actions.DumpRecordIDS;
import cyderix.views.actions.Export;
import cyderix.views.actions.ExportToExcel;
import cyderix.views.actions.ExportTranslations;
import cyderix.views.actions.GenerateAutoComplete;
import cyderix.views.actions.GenerateRecordScript;
import cyderix.views.actions.GenerateScripts;
import cyderix.views.actions.GenerateTableScript;
import cyderix.views.actions.GetJunitLog;
import cyderix.views.actions.GetLatest;
import cyderix.views.actions.GetServerLog;
import cyderix.views.actions.ImportFromXls;
import cyderix.views.actions.ImportWkfFromXls;
import cyderix.views.actions.JunitRun;
import cyderix.views.actions.MarkAsMerged;
import cyderix.views.actions.MergeRelease;
import cyderix.views.actions.NewRelease;
import cyderix.views.actions.OpenInBrowser;
import cyderix.views.actions.OpenMasterScript;
import cyderix.views.actions.OpenScript;
import cyderix.views.actions.OpenTemplate;
import cyderix.views.actions.OpenServerLog;
import cyderix.views.actions.OverrideAndUpdate;
import cyderix.views.actions.PropertiesAction;
import cyderix.views.actions.PublishAction;
import cyderix.views.actions.RecentProjects;
import cyderix.views.actions.RefreshAction;
import cyderix.views.actions.RemoveAssociatedScript;
import cyderix.views.actions.RemoveLocalAction;
import cyderix.views.actions.RemoveScript;
import cyderix.views.actions.Rename;
import cyderix.views.actions.Search;
import cyderix.views.actions.SynchronizeAction;
import cyderix.views.actions.UpdateModule;
import cyderix.views.console.Console;
import cyderix.views.selection.SelectionListener;

import com.cyderix.Activator;
import com.cyderix.license.License;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;

public class ProjectView extends ViewPart implements CyderixProjectView {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "cyderix.views.ProjectView";

	/**
	 * Null until a project is loaded or after setLoading; while null, getElements shows
	 * loadingMessage, hasProject is false and getProject throws.
	 */
	private Root treeRoot = null;
	public TreeViewer viewer;
	public FilteredTree tree;
	private DrillDownAdapter drillDownAdapter;
	private RecentProjects recentProjects;

	public RefreshAction refreshAction;
	private OverrideAndUpdate overrideAction;
	private CompareWithServer comparewithServerAction;

	private CompareWithLocal comparewithlocalAction;
	private CompareWithSCCS compareWithSCCS;
	private CommitAction commitAction;
	private PublishAction publishAction;
	private RemoveLocalAction removeLocalAction;
	private DisableExpression disableExpression;
	private GetLatest getlatest;
	private MarkAsMerged markasmerged;

	private Action doubleClickAction;
	private CopyFieldName copyFieldName;
	private CopyFieldName copyQualifiedFieldName;
	private CopyStructure copyStructure;
	private JunitRun junitRun;
	private JunitRun junitDebug;
	public OpenScript openscript;
	public OpenMasterScript openMasterScript;
	private GetJunitLog getJunitLog;
	private AddScriptUnitTest addScriptUnitTest;
	private PropertiesAction propertiesAction;
	private AutoFilterAction autoFilterAction;
	private GenerateTableScript generateTableScript;
	private GenerateRecordScript generateRecordScript;
	private RemoveScript removescript;
	public AddScript addScript;
	private SynchronizeAction syncAction;
	private GenerateScripts generateScripts;
	private DumpRecordIDS dumpRecordIDs;
	private Export export;
	private ExportToExcel exportxls;
	private ImportWkfFromXls importWkfFromXls;
	private UpdateModule updateModule;
	private AddExpression addExpression;

	/**
	 * While this is false, filter leaves the filter text untouched; when true, filter writes the
	 * given name into it, but only once a project is loaded.
	 */
	public boolean AUTO_FILTER = false;

	/**
	 * Set only when createPartControl fails; getProject rethrows this exact exception before it
	 * looks at treeRoot, so callers see the original startup failure.
	 */
	private Exception startupError;
	/**
	 * These listeners are kept as fields so that dispose can remove the same instances the
	 * constructor and createPartControl registered.
	 */
	private final ResourceChange resourceChange = new ResourceChange(this);
	private final CyderixPartListeners partListener = new CyderixPartListeners();
	private final SelectionListener selectionListener = new SelectionListener(this);
	private GenerateAutoComplete generateautocomplete;
	private NewRelease newRelease;
	private DeleteRelease delete;
	private Rename rename;
	private AddToReleaseNote addToReleaseNote;
	private MergeRelease mergeRelease;
	private GetServerLog getServerLog;
	private ImportFromXls importFromXls;
	private CheckForTranslations checkForTranslations;
	private ExportTranslations translationExporter;
	private ExportTranslations translationImporter;

	/**
	 * Maps the view site, which is the viewer input, to the root's children, and maps any INode to
	 * its own children; anything else, such as the loading string, has no parent and no children.
	 */
	class ViewContentProvider implements IStructuredContentProvider, ITreeContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * The loading string is returned as a one-element array, so the tree shows a single text
		 * row until treeRoot is set and the viewer is refreshed.
		 */
		public Object[] getElements(Object parent) {
			if (parent.equals(getViewSite())) {
				if (treeRoot == null) {
					return new Object[] { loadingMessage };
				}
				return getChildren(treeRoot);
			}
			return getChildren(parent);
		}

		public Object getParent(Object child) {
			Object parent = null;
			if (child instanceof INode) {
				parent = ((INode) child).getParent();
			}
			return parent;
		}

		/**
		 * A node whose getChildren throws is shown as a leaf with no children, and its message
		 * goes to an info notification instead of breaking the viewer.
		 */
		public Object[] getChildren(Object parent) {
			Object[] ret = {};
			if (parent instanceof INode) {
				try {
					ret = ((INode) parent).getChildren();
				}
				catch (Exception e) {
					showMessage(e.getMessage());
				}
			}
			return ret;
		}

		/**
		 * Builds the whole child array only to test its length; a failure here opens a modal error
		 * dialog, unlike the notification used in getChildren.
		 */
		public boolean hasChildren(Object parent) {
			boolean hasChild = false;
			if (parent instanceof INode) {
				try {
					hasChild = ((INode) parent).getChildren().length > 0;
				}
				catch (Exception e) {
					showError(e.getMessage());
				}
			}
			return hasChild;
		}
	}

	class ViewLabelProvider extends LabelProvider {
		public String getText(Object obj) {
			return obj.toString();
		}

		/**
		 * Starts from the workbench's generic element icon and replaces it with the node's own
		 * image for any INode, so only non-node rows such as the loading string keep the generic
		 * icon.
		 */
		public Image getImage(Object obj) {
			Image ret = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
			if (obj instanceof INode) {
				ret = (((INode) obj).getImage());
			}
			return ret;
		}
	}

	/**
	 * Orders two ExpressionNodes by their expression order value instead of by label; any other
	 * pair, including a mixed pair, falls back to the default sorter comparison.
	 */
	class NameSorter extends ViewerSorter {

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 instanceof ExpressionNode && e2 instanceof ExpressionNode) {
				ExpressionNode exp1 = (ExpressionNode) e1;
				ExpressionNode exp2 = (ExpressionNode) e2;
				return exp1.getExpression().getOrder().compareTo(exp2.getExpression().getOrder());
			}
			else
				return super.compare(viewer, e1, e2);
		}
	}

	/**
	 * The constructor.
	 */
	public ProjectView() {
		
		// The listener is registered before any control exists, so onResourceChange can be called
		// while no project is loaded; in that case getProject throws and the error is only
		// printed.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChange);
	}

	/**
	 * Removes the workspace, part and selection listeners that the view added.
	 */
	@Override
	public void dispose() {
		// Removes the listeners in the reverse order of registration before the part itself is
		// torn down.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChange);
		getSite().getPage().removePartListener(partListener);
		getSite().getPage().removeSelectionListener(selectionListener);
		super.dispose();
	}

	/**
	 * Resource events may arrive outside the UI thread, so the work is posted with asyncExec. It
	 * compares the changed resource's full portable path with the editable file of each direct
	 * child of every expanded node, and refreshes only the children that match. Collapsed nodes
	 * and deeper descendants are not checked, and any failure is printed to standard output.
	 */
	public void onResourceChange(final IResource res) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					IProject p = getProject().getWorkspaceProject();
					String path = res.getFullPath().toPortableString();
					Object[] visible = tree.getViewer().getExpandedElements();
					for (Object item : visible) {
						if (item instanceof ANode) {
							ANode n = (ANode) item;
							for (Object child : n.getChildren()) {
								if (child instanceof IEditableNode) {
									IEditableNode sn = (IEditableNode) child;
									if (sn.getEditableFile(p).getFullPath().toPortableString().equals(path))
										viewer.refresh(child);
								}
							}
						}
					}
				} catch (Exception e) {
					System.out.println("ERROR: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Uses the active window when there is one; without an active window it walks all windows. The
	 * page overload throws instead of returning null, so the first window examined either yields
	 * the project or ends the search with that exception.
	 */
	public IProject getProjectExplorerSelection() throws Exception {
		IProject ret = null;
		IWorkbench bench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = bench.getActiveWorkbenchWindow();

		if (window == null) {
			for (int i = 0; i < bench.getWorkbenchWindowCount(); i++) {
				window = bench.getWorkbenchWindows()[i];
				IWorkbenchPage page = window.getActivePage();
				ret = getProjectExplorerSelection(page);
				if (ret != null) {
					break;
				}
			}
		}
		else {
			IWorkbenchPage page = window.getActivePage();
			ret = getProjectExplorerSelection(page);
		}
		return ret;
	}

	/**
	 * Opens the Project Explorer if it is not already showing. A file or folder selection maps to
	 * its project, and any other element falls back to the first Cyderix project. A project only
	 * counts if it is open and has conf/conf.aap. Throws when no such project exists.
	 */
	private IProject getProjectExplorerSelection(IWorkbenchPage page) throws Exception {
		ISelection selection = null;

		IViewPart projectExplorer = page.findView("org.eclipse.ui.navigator.ProjectExplorer");
		if (projectExplorer == null) {
			projectExplorer = page.showView("org.eclipse.ui.navigator.ProjectExplorer");
		}
		IProject ip = null;
		selection = projectExplorer.getSite().getSelectionProvider().getSelection();
		// An empty Explorer selection goes straight to the first Cyderix project and skips the
		// checks below.
		if (selection.isEmpty()) {
			ip = getFirstCyderixProject();
		}
		else {
			IStructuredSelection ssel = (IStructuredSelection) selection;

			Object obj = ssel.getFirstElement();
			if (obj instanceof IFile) {
				IFile f = (IFile) obj;
				ip = f.getProject();
			}
			else if (obj instanceof IFolder) {
				IFolder f = (IFolder) obj;
				ip = f.getProject();
			}
			else if (obj instanceof IProject) {
				ip = (IProject) obj;
			}
			else {
				ip = getFirstCyderixProject();
			}
			// A selected project that is closed or has no conf/conf.aap is swapped for the first
			// qualifying project; that fallback already applies the same two checks itself.
			if (ip != null) {
				IFile f = ip.getFile("conf/conf.aap");
				if (!ip.isOpen() || !f.exists()) {
					ip = getFirstCyderixProject();
				}
			}

		}
		// Reached only when no open workspace project has conf/conf.aap.
		if (ip == null) {
			throw new Exception("Please select or open an Cyderix Project");
		}

		return ip;
	}

	/**
	 * Returns the project named in the P_LAST_PROJECT preference if it is open and has
	 * conf/conf.aap. The name match is exact and case-sensitive. Otherwise, or when the preference
	 * is empty, it returns the first qualifying project, and null if there is none.
	 */
	private IProject getLastSelectedProject() {
		IProject ret = null;
		String projectName = Activator.getDefault().getPreferenceStore().getString("P_LAST_PROJECT");
		if (projectName != null && !projectName.equals("")) {
			IProject[] prjs = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (IProject p : prjs) {
				if (p.isOpen() && p.getName().equals(projectName)) {
					IFile f = p.getFile("conf/conf.aap");
					if (f.exists()) {
						ret = p;
						break;
					}
				}
			}
		}
		if (ret == null) {
			ret = getFirstCyderixProject();
		}
		return ret;
	}

	/**
	 * Returns the first open project, in the order the workspace lists them, that contains
	 * conf/conf.aap; null when none does.
	 */
	private IProject getFirstCyderixProject() {
		IProject ret = null;

		IProject[] prjs = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject p : prjs) {
			if (p.isOpen()) {
				IFile f = p.getFile("conf/conf.aap");
				if (f.exists()) {
					ret = p;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public Project getProject() throws Exception {
		// The startup error is checked first, so a view whose creation failed keeps reporting that
		// failure instead of the generic not-loaded message.
		if (startupError != null)
			throw startupError;
		else if (treeRoot != null && treeRoot.getProject() != null)
			return treeRoot.getProject();
		else
			throw new Exception("Project is not loaded yet");
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {

		License lic = License.get();
		// Any exception in this block, including one from license validation, skips the rest of
		// the setup and goes to the fallback UI in the catch block.
		try {
			lic.validate();

			// loadingMessage is set before the viewer input, so the first getElements call already
			// shows either the loading text or the hint to open a project.
			IProject fap = getLastSelectedProject();
			if (fap == null)
				loadingMessage = "Please select or open an Cyderix Project";
			else {
				loadingMessage = "Loading " + fap.getName() + " ...";
				// The load runs as a background job after schedule returns; the tree content
				// arrives later through the listener bound to this view.
				ProjectLoader p = new ProjectLoader("Loading Project", fap);
				p.addJobChangeListener(new ProjectLoaderListener(this));
				p.schedule();
			}

			PatternFilter patternFilter = new PatternFilter();

			tree = new FilteredTree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, patternFilter, true);
			viewer = tree.getViewer();
			drillDownAdapter = new DrillDownAdapter(viewer);
			viewer.setContentProvider(new ViewContentProvider());
			viewer.setLabelProvider(new ViewLabelProvider());
			viewer.setSorter(new NameSorter());
			// The view site becomes the input object that getElements recognises as the top level.
			viewer.setInput(getViewSite());

			// Dragging tree rows offers only a text copy; DragListener decides what text is
			// carried.
			Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
			int operations = DND.DROP_COPY;
			DragSource source = new DragSource(viewer.getTree(), operations);
			source.setTransfer(types);
			source.addDragListener(new DragListener(this));

			// Create the help context id for the viewer's control
			PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), "Cyderix.viewer");
			// makeActions must run before contributeToActionBars, because the pull-down and
			// toolbar add the action fields at once and would receive nulls otherwise.
			makeActions();
			hookContextMenu();
			hookDoubleClickAction();
			contributeToActionBars();

			// The part and selection listeners are added only on successful startup; dispose
			// removes them in every case.
			IWorkbenchPage page = getSite().getPage();
			page.addPartListener(partListener);
			page.addSelectionListener(selectionListener);

		}
		catch (Exception e) {
			// Keeps the exception for getProject, then shows the message in a two-column container
			// with the logo label created directly on parent beside it; the viewer and actions
			// stay unset.
			startupError = e;

			Composite container = new Composite(parent, SWT.NULL);
			container.setLayoutData(new GridData(SWT.NULL, SWT.NULL, true, true));
			GridLayout layout = new GridLayout(2, false);
			container.setLayout(layout);

			CLabel label = new CLabel(parent, SWT.NULL);
			Image logo = Activator.getImageDescriptor("icons/cyderixLogo.png").createImage();
			label.setImage(logo);
			// The logo is a newly created SWT image, so it is disposed together with the label to
			// release its native resource.
			label.addDisposeListener(ev -> logo.dispose());

			Label l = new Label(container, SWT.NULL);
			l.setText(e.getMessage());

		}

	}

	/**
	 * setRemoveAllWhenShown clears the menu before each opening, so fillContextMenu rebuilds it
	 * from the current selection every time. Registering the manager with the site lets other
	 * plug-ins contribute entries at the additions separators.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(openscript);
		manager.add(openMasterScript);
		manager.add(addScript);
	}

	/**
	 * Adds the three fixed compare actions, then a new CompareWithOtherServer for each other
	 * loaded project. Names are compared ignoring case, so a loaded project whose name differs
	 * only in case from the current one is skipped. Projects whose workspace folder lacks
	 * conf/conf.aap are also left out. treeRoot must already hold a project here.
	 */
	private void createCompareMenu(IMenuManager manager) {
		MenuManager compareSubmenu = new MenuManager("Compare with", Activator.getImageDescriptor("icons/compare.png"), null);
		manager.add(compareSubmenu);
		compareSubmenu.add(comparewithServerAction);
		compareSubmenu.add(comparewithlocalAction);
		compareSubmenu.add(compareWithSCCS);
		compareSubmenu.add(new Separator("additions"));
		for (Project p : ProjectFactory.getLoadedProjects().values()) {
			String projectName = p.getName();
			if (!projectName.equalsIgnoreCase(treeRoot.getProject().getName())) {
				IProject ip = p.getWorkspaceProject();
				if (ip.getFile("conf/conf.aap").exists()) {
					compareSubmenu.add(new CompareWithOtherServer(this, p));
				}
			}
		}

	}

	/**
	 * Enables each action in the list only when the project is not read-only. The server-log
	 * override must follow the loop, since it re-enables getServerLog even on a read-only project
	 * when an EXEC_SERVER_LOG script exists. Publish needs a non-blank SCCS project name, and
	 * compare with SCCS follows publish. Nothing changes while no project is loaded.
	 */
	private void adjustSecurity() {
		Action[] editable = { translationImporter, compress, openlog, importFromXls, commitAction, disableExpression, markasmerged, removescript, generateScripts, getServerLog,
				importWkfFromXls, associateScript, removeAssociatedScript };
		if (treeRoot != null && treeRoot.getProject() != null) {
			boolean readOnly = treeRoot.getProject().getSettings().isReadOnly();
			for (Action a : editable) {
				a.setEnabled(!readOnly);
			}

			if (treeRoot.getProject().getScripts().getByCode("EXEC_SERVER_LOG") != null)
				getServerLog.setEnabled(true);

			String sccsproject = treeRoot.getProject().getSettings().getSCCSProject();
			publishAction.setEnabled(sccsproject != null && sccsproject.trim().length() > 0);
			compareWithSCCS.setEnabled(publishAction.isEnabled());
		}
	}

	private void fillContextMenu(IMenuManager manager) {

		// Enablement is recomputed on every opening, so changes to the project settings show up
		// without reloading the view.
		adjustSecurity();

		ISelection selection = viewer.getSelection();
		if (selection.isEmpty() == false) {
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) selection;
				// Only the first selected element decides the menu; the selection size matters
				// only for the release-merge entry below.
				Object obj = sel.getFirstElement();
				// The loading message is a plain string and has no entries.
				if (!(obj instanceof ANode))
					return;
				ANode node = (ANode) obj;

				manager.add(copyFieldName);
				manager.add(copyStructure);
				if (obj instanceof ExpressionNode) {
					manager.add(disableExpression);
				}
				if (obj instanceof ScriptNode) {
					manager.add(addScriptUnitTest);
				}

				// The else-if chain stops at the first type that matches, so a node implementing
				// several of these types gets only the entries of the earliest branch.
				if (obj instanceof IEditableNode) {

					createCompareMenu(manager);
					manager.add(commitAction);
					manager.add(getlatest);
					manager.add(markasmerged);
					manager.add(new Separator("additions"));
					manager.add(publishAction);
					manager.add(new Separator("additions"));

					manager.add(removescript);
					manager.add(removeLocalAction);
					manager.add(export);
					manager.add(addToReleaseNote);
					manager.add(compress);

				}
				else if (obj instanceof Project) {
					manager.add(openInBrowser);
					manager.add(refreshAction);
					manager.add(overrideAction);
					manager.add(syncAction);

					manager.add(new Separator("additions"));
					manager.add(publishAction);
					manager.add(new Separator("additions"));

					manager.add(generateautocomplete);
					manager.add(openlog);
					manager.add(search);
					manager.add(openTemplate);
					manager.add(new Separator("additions"));
					manager.add(translationImporter);
					manager.add(importWkfFromXls);
				}
				else if (obj instanceof FieldNode) {
					manager.add(addExpression);
					manager.add(copyQualifiedFieldName);
				}
				else if (obj instanceof RecordNode) {
					manager.add(generateScripts);
					manager.add(dumpRecordIDs);
					manager.add(generateRecordScript);
					manager.add(copyQualifiedFieldName);
					manager.add(addToReleaseNote);
					manager.add(updateModule);
					manager.add(new Separator("additions"));
					manager.add(export);
					manager.add(importWkfFromXls);
				}
				else if (obj instanceof EventsNode) {
					manager.add(addScript);
					manager.add(openscript);
					manager.add(openMasterScript);
				}
				else if (obj instanceof TableNode) {
					manager.add(generateTableScript);
					TableNode t = (TableNode) obj;
					// Excel export and import are offered only for tables whose parent is an
					// AsitNode.
					if (t.getParent() instanceof AsitNode) {
						manager.add(exportxls);
						manager.add(importFromXls);
					}
				}
				else if (obj instanceof FormEventNode) {
					manager.add(addExpression);
				}
				else if (obj instanceof ModuleEventNode) {
					manager.add(addScript);
				}
				else if (obj instanceof EventNode) {
					manager.add(addScript);
				}
				else if (obj instanceof ModuleNode) {
					manager.add(updateModule);
				}
				else if (obj instanceof ReleaseNotes) {
					manager.add(newRelease);
				}
				else if (obj instanceof ReleaseNote) {
					manager.add(delete);
					manager.add(archive);
					manager.add(rename);
					manager.add(addToReleaseNote);
					manager.add(export);
					manager.add(exportxls);
					manager.add(checkForTranslations);
					manager.add(translationExporter);
					// Merging is offered only when more than one element is selected and the first
					// one is a release note.
					if (sel.size() > 1)
						manager.add(mergeRelease);

				}
				else if (obj instanceof ReleaseNoteType) {
					manager.add(addToReleaseNote);
				}
				else if (obj instanceof ReleaseNoteEntry) {
					manager.add(delete);
				}
				else if (obj instanceof Server) {
					manager.add(getServerLog);
					manager.add(openlog);
				}
				else if (obj instanceof Junits) {
					manager.add(junitDebug);
					manager.add(junitRun);
				}
				else if (obj instanceof Junit) {
					manager.add(junitDebug);
					manager.add(junitRun);
					manager.add(new Separator("additions"));
					manager.add(getJunitLog);
					manager.add(delete);
				}
				else if (obj instanceof ScriptsNode) {
					ScriptsNode sn = (ScriptsNode) obj;
					// Script association applies only to script lists under a page-flow step page,
					// and removal is offered only when that list already has entries.
					if (sn.getParent() instanceof PageFlowStepPageNode) {
						manager.add(associateScript);
						if (sn.getChildren().length > 0)
							manager.add(removeAssociatedScript);
					}
				}
				// Navigation entries and the additions separator are added for every node type,
				// after the type-specific entries.
				drillDownAdapter.addNavigationActions(manager);
				// Other plug-ins can contribute there actions here
				manager.add(new Separator("additions"));
				// The properties entry appears only for nodes that provide a dialog.
				if (node.getDialog() != null) {
					manager.add(propertiesAction);
				}
			}
		}
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(recentProjects);
		manager.add(autoFilterAction);
		manager.add(refreshAction);
		manager.add(overrideAction);
		manager.add(syncAction);
		drillDownAdapter.addNavigationActions(manager);
	}

	/**
	 * These actions are created in makeActions like the fields declared above, and used by
	 * adjustSecurity and the menus.
	 */
	private CompressAction compress;
	private OpenServerLog openlog;
	private OpenInBrowser openInBrowser;
	private Search search;
	private OpenTemplate openTemplate;
	private AssociateScript associateScript;
	private RemoveAssociatedScript removeAssociatedScript;
	private ArchiveAction archive;

	/**
	 * Each action is created once with this view as context and reused across every menu rebuild.
	 * The boolean arguments tell apart the two instances of CopyFieldName, JunitRun and
	 * ExportTranslations that share one class.
	 */
	private void makeActions() {

		recentProjects = new RecentProjects(this);
		refreshAction = new RefreshAction(this);
		overrideAction = new OverrideAndUpdate(this);
		syncAction = new SynchronizeAction(this);
		generateautocomplete = new GenerateAutoComplete(this);
		newRelease = new NewRelease(this);
		delete = new DeleteRelease(this);
		rename = new Rename(this);
		archive = new ArchiveAction(this);

		associateScript = new AssociateScript(this);
		removeAssociatedScript = new RemoveAssociatedScript(this);

		getServerLog = new GetServerLog(this);
		importFromXls = new ImportFromXls(this);

		checkForTranslations = new CheckForTranslations(this);
		translationExporter = new ExportTranslations(this, true);
		translationImporter = new ExportTranslations(this, false);

		addToReleaseNote = new AddToReleaseNote(this);
		mergeRelease = new MergeRelease(this);
		importWkfFromXls = new ImportWkfFromXls(this);

		comparewithServerAction = new CompareWithServer(this);

		comparewithlocalAction = new CompareWithLocal(this);

		compareWithSCCS = new CompareWithSCCS(this);

		markasmerged = new MarkAsMerged(this);
		commitAction = new CommitAction(this);
		publishAction = new PublishAction(this);
		compress = new CompressAction(this);
		openlog = new OpenServerLog(this);
		search = new Search(this);
		openTemplate = new OpenTemplate(this);

		getlatest = new GetLatest(this);

		doubleClickAction = new DoubleClickAction(this);

		copyFieldName = new CopyFieldName(this, false);
		addScript = new AddScript(this);
		updateModule = new UpdateModule(this);
		export = new Export(this);
		exportxls = new ExportToExcel(this);
		generateScripts = new GenerateScripts(this);
		dumpRecordIDs = new DumpRecordIDS(this);
		addExpression = new AddExpression(this);

		generateRecordScript = new GenerateRecordScript(this);
		copyQualifiedFieldName = new CopyFieldName(this, true);
		copyStructure = new CopyStructure(this);
		junitRun = new JunitRun(this, true);
		junitDebug = new JunitRun(this, false);
		openscript = new OpenScript(this);
		openMasterScript = new OpenMasterScript(this);
		propertiesAction = new PropertiesAction(this);
		getJunitLog = new GetJunitLog(this);
		addScriptUnitTest = new AddScriptUnitTest(this);
		autoFilterAction = new AutoFilterAction(this);
		generateTableScript = new GenerateTableScript(this);
		removescript = new RemoveScript(this);
		removeLocalAction = new RemoveLocalAction(this);
		disableExpression = new DisableExpression(this);
		openInBrowser = new OpenInBrowser(this);
	}

	/**
	 * Any double-click runs the same action object; that action reads the current selection
	 * through this view.
	 */
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	@Override
	public void showMessage(String message) {
		NotifierDialog.notify("Cyderix", message, NotificationType.INFO);
	}

	@Override
	public void showError(String message) {
		// Needs viewer to be set, because the dialog is parented to the viewer's shell.
		MessageDialog.openError(viewer.getControl().getShell(), "Cyderix", message);
	}

	public void setFocus() {
	}

	/**
	 * Only stores the root; callers must refresh the viewer for the tree to change, as refresh
	 * does.
	 */
	public void setTreeRoot(Root root) {
		this.treeRoot = root;
	}

	/**
	 * Writing the filter text makes the FilteredTree apply the name as its pattern.
	 */
	public void filter(String name) {
		if (hasProject() && AUTO_FILTER)
			this.tree.getFilterControl().setText(name);
	}

	public boolean hasProject() {
		// Tests only treeRoot, so it can be true even when treeRoot holds no project and
		// getProject would throw.
		if (treeRoot != null)
			return true;
		else
			return false;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return super.getAdapter(adapter);
	}

	@Override
	public TreeViewer getViewer() {
		return this.viewer;
	}

	/**
	 * Shown as the only tree row while treeRoot is null; createPartControl and setLoading change
	 * it.
	 */
	private String loadingMessage = "Loading...";
	/**
	 * Set by setRequireRefresh and cleared by refreshIfNeeded only after a successful rebuild.
	 */
	private boolean requireRefresh = false;

	/**
	 * Builds a new Root for the project on each call, reapplies adjustSecurity, and refreshes all
	 * rows including labels. It then expands every element that is still selected, so the user's
	 * current place stays open.
	 */
	@Override
	public void refresh(Project project) {
		setTreeRoot(new Root(project, viewer));
		adjustSecurity();
		viewer.refresh(true);
		ISelection selection = viewer.getSelection();
		if (selection != null) {
			for (Object obj : ((IStructuredSelection) selection).toList()) {
				viewer.setExpandedState(obj, true);
			}
		}
	}

	@Override
	public void refreshIfNeeded() {
		// If refresh fails, the flag stays set and the error goes to the console, so the next call
		// tries again.
		if (requireRefresh) {
			try {
				refresh(getProject());
				requireRefresh = false;
			}
			catch (Exception e) {
				Console.error(e);
			}
		}
	}

	@Override
	public void onActionComplete(Action action, final IEditableNode n) {
		// Posted to the UI thread because actions may finish elsewhere; only the given node and
		// its subtree are refreshed.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				getViewer().refresh(n);
			}
		});
	}

	/**
	 * Clearing treeRoot makes getProject throw the not-loaded error and makes the tree show msg as
	 * its only row. It must run on the UI thread, since it refreshes the viewer directly.
	 */
	public void setLoading(String msg) {
		treeRoot = null;
		loadingMessage = msg;
		viewer.refresh(true);
	}

	/**
	 * Marks the tree as stale so that the next refreshIfNeeded call rebuilds it.
	 */
	public void setRequireRefresh(boolean b) {
		requireRefresh = true;
	}
}
