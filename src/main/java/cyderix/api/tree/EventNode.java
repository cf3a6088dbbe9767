/*
 * Tree node for one event abbreviation that groups its scripts into EventServiceNode children
 * keyed by service name, with the display name resolved through the project's abbreviation table.
 */
package cyderix.api.tree;

import cyderix.remote.Script;
import cyderix.remote.Scripts;

import com.cyderix.Activator;

import java.util.Hashtable;

import org.eclipse.swt.graphics.Image;

public class EventNode extends ANode
{
  private Hashtable<String, EventServiceNode> services = new Hashtable<String, EventServiceNode>();
  
  private String name;
  
  public EventNode( EventsNode eventsNode , String abbr )
  {
    super( eventsNode );
    this.name = abbr;
  }
  
  public String getEventABBR()
  {
    return name;
  }
  
  public void addScript( Script s )
  {
    String code = s.getCode();
    // The service name is the text after the last slash, e.g. "ABC:x/y/Svc" gives "Svc"; a code
    // with no slash, or with its only slash at the start, is dropped without a node.
    int idx = code.lastIndexOf( "/" );
    if ( idx > 0 )
    {
      code = code.substring( idx + 1 );
      EventServiceNode node = services.get( code );
      if ( node == null )
      {
        node = new EventServiceNode( this , code );
        // Later scripts with the same service name reuse this node.
        services.put( code, node );
      }
      node.addScript( s );
    }
  }
  
  @Override
  public Object[] getChildren() throws Exception
  {
    // Hashtable order is not defined, so the order of children can vary.
    return services.values().toArray();
  }
  
  @Override
  public Image getImage()
  {
    return Activator.getImageDescriptor( "icons/event.png" ).createImage();
  }
  
  public Scripts getScripts()
  {
    // Returns the whole project's scripts, not only this event's.
    return getProject().getScripts();
  }
  
  /**
   * Shows "abbr (event name)" when the abbreviation maps to an event name. Otherwise it shows the
   * abbreviation alone.
   */
  @Override
  public String getName()
  {
    // For example, when "ABC" maps to "Some Event", the name becomes "ABC (Some Event)".
    String eventName = getProject().getEventsAbreviations().getByValue( name );
    if ( eventName != null )
    {
      eventName = name + " (" + eventName + ")";
    }
    else
    {
      eventName = name;
    }
    return eventName;
  }
  
}
