/*
 * Root of a project's tree and owner of its server data: settings, connector, script list, batch
 * jobs, event abbreviations, modules and expressions. load rebuilds a project from the JSON caches
 * under conf with no server call. loadFromServer refreshes chosen parts through the connector, and
 * save writes the same parts back; both take OverrideOptions to pick the parts. Favourites are
 * derived, not stored: after a reload they are recomputed from which scripts have a file under
 * SCRIPTS. getChildren assembles the visible tree from these pieces.
 */
package cyderix.api.tree;

import cyderix.api.factory.ProjectSettings;
import cyderix.api.junit.Junits;
import cyderix.api.releases.ReleaseNotes;
import cyderix.api.servers.Server;
import cyderix.api.util.FileUtil;
import cyderix.remote.BatchJob;
import cyderix.remote.BatchJobs;
import cyderix.remote.Connector;
import cyderix.remote.Expression;
import cyderix.remote.HttpConnector;
import cyderix.remote.Module;
import cyderix.remote.Modules;
import cyderix.remote.Script;
import cyderix.remote.Scripts;
import cyderix.remote.db.DataSet;
import cyderix.remote.db.Row;
import cyderix.remote.project.loader.OverrideOptions;
import cyderix.remote.rest.CloudConnector;
import cyderix.remote.rest.RestConnector;
import cyderix.views.forms.FrmProject;

import com.cyderix.Activator;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A Cyderix project: its settings in conf/conf.aap and the server data it keeps, cached as JSON under
 * conf/ (scripts.json, batches.json, events.json, modules.json, expressions.json). The favourites are the scripts
 * that have a /SCRIPTS/<fileName>.js file.
 */
public class Project extends ANode {

	public static class Expressions extends ArrayList<Expression> {
		private static final long serialVersionUID = 1L;

		public Expression getByFilename(String fileName) {
			// Uses the same toWindowsName conversion that ExpressionNode uses to build the file
			// name; returns the first match or null.
			for (Expression e : this)
				if (FileUtil.toWindowsName(e.getName()).equals(fileName))
					return e;
			return null;
		}
	}

	/** Event names by the abbreviation that prefixes their script codes. */
	public static class EventsAbreviations extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;

		/** The event name of an abbreviation, or null. */
		public String getByValue(String abbr) {
			// The map is keyed by event name, so finding a name from its abbreviation is a linear
			// scan; if two events share an abbreviation, the first inserted wins.
			for (Map.Entry<String, String> e : entrySet())
				if (e.getValue().equals(abbr))
					return e.getKey();
			return null;
		}
	}

	private static final Gson gson = new Gson();

	private ProjectSettings settings;
	private Connector connector;
	private Scripts scripts = new Scripts();
	private BatchJobs batches = new BatchJobs();
	private Modules modules = new Modules();
	private Expressions expressions = new Expressions();
	private EventsAbreviations events = new EventsAbreviations();
	private EventsNode favorites = new EventsNode(this, "Scripts");
	private Junits unitTests = new Junits(this);
	private ReleaseNotes releaseNotes = new ReleaseNotes(this);

	/**
	 * Children are rebuilt from the current expressions field on each call, so a reload shows at
	 * once. The sort is stable, so expressions with equal order keep their list order.
	 */
	private ANode expressionsNode = new ANode(this) {
		@Override
		public Object[] getChildren() {
			ArrayList<ExpressionNode> ret = new ArrayList<ExpressionNode>();
			for (Expression e : expressions)
				ret.add(new ExpressionNode(this, e));
			Collections.sort(ret, Comparator.comparing(n -> n.getExpression().getOrder()));
			return ret.toArray();
		}

		@Override
		public Image getImage() {
			return Activator.getImageDescriptor("icons/expression.png").createImage();
		}

		@Override
		public String getName() {
			return "Expressions";
		}
	};

	public Project(ProjectSettings settings) {
		super(null);
		this.settings = settings;
	}

	/** Reads a project back from its workspace project, with no server call. */
	public static Project load(IProject ip) throws Exception {
		// Fields are replaced one cache file at a time. read gives null for a missing file, and
		// Gson gives null for an empty one; orElse then keeps the empty default. Favourites come
		// last because they depend on the loaded script list.
		Project p = new Project(read(ip, "conf.aap", ProjectSettings.class));
		p.scripts = orElse(read(ip, "scripts.json", Scripts.class), p.scripts);
		p.batches = orElse(read(ip, "batches.json", BatchJobs.class), p.batches);
		p.events = orElse(read(ip, "events.json", EventsAbreviations.class), p.events);
		p.modules = orElse(read(ip, "modules.json", Modules.class), p.modules);
		p.expressions = orElse(read(ip, "expressions.json", Expressions.class), p.expressions);
		p.loadFavorites();
		return p;
	}

	private static <T> T orElse(T value, T other) {
		return value == null ? other : value;
	}

	private static <T> T read(IProject ip, String name, Class<T> type) throws Exception {
		IFile f = ip.getFile("conf/" + name);
		if (!f.exists())
			return null;
		try (Reader r = new InputStreamReader(f.getContents(true), FileUtil.getCharset())) {
			return gson.fromJson(r, type);
		}
	}

	private void write(String name, Object value) throws CoreException {
		IFolder conf = getWorkspaceProject().getFolder("conf");
		// The conf folder is created on first write, so saving a new project works before any
		// folder exists.
		if (!conf.exists())
			conf.create(true, true, null);
		FileUtil.saveFile(conf.getFile(name), gson.toJson(value), null);
	}

	private void loadFavorites() {
		// Rebuilt from scratch in script-list order, so favourites refer to the Script objects of
		// the current list. A script counts only while its SCRIPTS/<fileName>.js file exists.
		favorites = new EventsNode(this, "Scripts");
		for (Script s : scripts)
			if (getWorkspaceProject().getFile("SCRIPTS/" + s.getFileName() + ".js").exists())
				favorites.add(s);
	}

	public void loadFromServer(IProgressMonitor monitor, OverrideOptions options) throws Exception {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		// Getting the connector first means a failed login throws before any cached data is
		// replaced.
		Connector c = getConnector();
		if (options.isScriptList()) {
			// With the script list option, scripts, batch jobs and event abbreviations are all
			// replaced, each from a fresh server query.
			refreshScripts(monitor);
			batches = new BatchJobs();
			for (Row r : query("select JOB_NAME, SCRIPT_CODE, JOB_INTERVAL from BATCH_JOBS where SERV_PROV_CODE = ? order by JOB_NAME"))
				batches.add(new BatchJob(r.get("JOB_NAME"), r.get("SCRIPT_CODE"), r.get("JOB_INTERVAL")));
			// Keys are event names, so a repeated name keeps the last abbreviation returned.
			events = new EventsAbreviations();
			for (Row r : query("select EVENT_NAME, ABBR from EVENTS where SERV_PROV_CODE = ? order by EVENT_NAME"))
				events.put(r.get("EVENT_NAME"), r.get("ABBR"));
		}
		if (options.isModules())
			modules = c.getModules(monitor);
		if (options.isExpressions()) {
			expressions = new Expressions();
			// Each expression is fetched with its own connector call, one per name returned.
			for (Row r : query("select EXPRESSION_NAME from EXPRESSIONS where SERV_PROV_CODE = ? order by EXPRESSION_NAME"))
				expressions.add(c.getExpression(r.get("EXPRESSION_NAME")));
		}
		// Favourites are recomputed after the reloads so that they match the new script list. The
		// download step then overwrites every favourite's local file with the server text. Nothing
		// here is written to conf; callers use save for that.
		loadFavorites();
		if (options.isDownloadedScripts())
			for (Script s : favorites.getScripts())
				download(s);
	}

	/** Rows of an agency query run on the server; the one parameter is the agency. */
	private DataSet query(String sql) throws IOException {
		// The agency from the settings is bound to the single ? in each query.
		return getConnector().select(DataSet.class, sql, settings.getAgency());
	}

	public void save(IProgressMonitor monitor, OverrideOptions options) throws Exception {
		// Settings are always written; the other caches are written only for the parts the options
		// select, mirroring loadFromServer.
		write("conf.aap", settings);
		if (options.isScriptList())
			saveScriptsCache(monitor);
		if (options.isModules())
			saveModules(monitor);
		if (options.isExpressions())
			write("expressions.json", expressions);
	}

	public void saveScriptsCache(IProgressMonitor monitor) throws CoreException {
		write("scripts.json", scripts);
		write("batches.json", batches);
		write("events.json", events);
	}

	public void saveModules(IProgressMonitor monitor) throws CoreException {
		write("modules.json", modules);
	}

	public void refreshScripts(IProgressMonitor monitor) throws IOException {
		scripts = getConnector().getScripts(monitor);
	}

	/** The connector of the settings' type, logged in on first use. */
	public synchronized Connector getConnector() throws IOException {
		// Synchronized so that concurrent callers share one login; if login throws, connector
		// stays null and the next call tries again.
		if (connector == null) {
			String type = settings.getConnectorType();
			// Any type other than HTTP or CLOUD, including REST and null, gets a RestConnector.
			Connector c = "HTTP".equals(type) ? new HttpConnector(settings)
					: "CLOUD".equals(type) ? new CloudConnector(settings) : new RestConnector(settings);
			c.login();
			connector = c;
		}
		return connector;
	}

	/** Writes the server's text of the script to /SCRIPTS/<fileName>.js. */
	private IFile download(Script s) throws Exception {
		IFolder folder = getWorkspaceProject().getFolder("SCRIPTS");
		if (!folder.exists())
			folder.create(true, true, null);
		IFile f = folder.getFile(s.getFileName() + ".js");
		FileUtil.saveFile(f, getConnector().getScriptData(s.getCode()), null);
		// The server's modification date is stored on the file as a persistent property, which
		// survives workspace restarts.
		f.setPersistentProperty(ScriptNode.MODIFICATION_DATE, s.getModificationDate());
		return f;
	}

	/**
	 * Adds the script to the favourites and returns its file, which is downloaded when it does not
	 * exist or overwrite is set.
	 */
	public IFile addToFavorite(Script s, boolean overwrite) throws Exception {
		IFile f = getWorkspaceProject().getFile("SCRIPTS/" + s.getFileName() + ".js");
		// An existing local file is kept unless overwrite is set, so local edits survive
		// re-adding; the check by code keeps one favourite per script.
		if (overwrite || !f.exists())
			f = download(s);
		if (favorites.getScript(s.getCode()) == null)
			favorites.add(s);
		return f;
	}

	public void removeFromFavorite(Script s) {
		favorites.removeScript(favorites.getScript(s.getCode()));
	}

	public void addScript(Script s) {
		// Scripts are unique by code; a second script with a known code is ignored rather than
		// replacing the first.
		if (scripts.getByCode(s.getCode()) == null)
			scripts.add(s);
	}

	public Scripts getScripts() {
		return scripts;
	}

	public void setScripts(Scripts scripts) {
		this.scripts = scripts;
	}

	public BatchJobs getBatches() {
		return batches;
	}

	public boolean isBatchScript(String code) {
		// True when at least one batch job runs the script with this code.
		return !batches.getByScriptCode(code).isEmpty();
	}

	public Scripts getPageFlowScripts() {
		// Rebuilt from every module on each call, so isPageFlowScript scans all modules each time.
		Scripts ret = new Scripts();
		for (Module m : modules)
			ret.addAll(m.getPageFlowScripts());
		return ret;
	}

	public boolean isPageFlowScript(String code) {
		return getPageFlowScripts().getByCode(code) != null;
	}

	public Modules getModules() {
		return modules;
	}

	public Expressions getExpressions() {
		return expressions;
	}

	/** A node for each script and each expression of the project. */
	public ArrayList<IEditableNode> getEditableNodes() {
		// Nodes are created fresh on each call with the project as parent, scripts first, then
		// expressions.
		ArrayList<IEditableNode> ret = new ArrayList<IEditableNode>();
		for (Script s : scripts)
			ret.add(new ScriptNode(this, s));
		for (Expression e : expressions)
			ret.add(new ExpressionNode(this, e));
		return ret;
	}

	public EventsAbreviations getEventsAbreviations() {
		return events;
	}

	public ReleaseNotes getReleaseNotes() {
		return releaseNotes;
	}

	public Junits getUnitTests() {
		return unitTests;
	}

	public ProjectSettings getSettings() {
		return settings;
	}

	/** Replaces the settings, saving them when the project has its conf folder. */
	public void setSettings(ProjectSettings settings) throws CoreException {
		// Dropping the connector makes the next getConnector log in with the new settings.
		this.settings = settings;
		connector = null;
		// The workspace project is found by the new settings' name, so after a rename conf.aap is
		// written only if that project already has a conf folder.
		if (getWorkspaceProject().getFolder("conf").exists())
			write("conf.aap", settings);
	}

	public IProject getWorkspaceProject() {
		// Looked up by name on each call; the handle may point to a project that does not exist
		// yet.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(settings.getName());
	}

	@Override
	public TitleAreaDialog getDialog() {
		return new FrmProject(Display.getDefault().getActiveShell(), this);
	}

	@Override
	public Object[] getChildren() {
		ArrayList<ANode> ret = new ArrayList<ANode>();
		// Order in the tree: favourites, one node per module, expressions, unit tests, release
		// notes, and a server node only when the BIZ url is non-empty.
		ret.add(favorites);
		for (Module m : modules)
			ret.add(new ModuleNode(this, m));
		ret.add(expressionsNode);
		ret.add(unitTests);
		ret.add(releaseNotes);
		if (settings.getBizurl() != null && !settings.getBizurl().isEmpty())
			ret.add(new Server(this, settings.getBizurl()));
		return ret.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/project.png").createImage();
	}

	@Override
	public String getName() {
		return settings.getName();
	}
}
