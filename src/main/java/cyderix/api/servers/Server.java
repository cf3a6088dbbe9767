/*
 * Leaf node for a server url, labelled "Server " plus the url; Project adds one for its BIZ url
 * when that is set.
 */
package cyderix.api.servers;

import cyderix.api.tree.ANode;

import com.cyderix.Activator;

import org.eclipse.swt.graphics.Image;

/**
 * A server of the project whose log can be read.
 */
public class Server extends ANode {
	private String url;

	public Server(ANode parent, String url) {
		super(parent);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public Object[] getChildren() {
		return new Object[0];
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/error_log.gif").createImage();
	}

	@Override
	public String getName() {
		return "Server " + url;
	}
}
