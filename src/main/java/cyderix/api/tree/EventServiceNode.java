/*
 * Tree node for one service under an event, holding a ScriptNode for each added script and showing
 * only those not marked deleted.
 */
package cyderix.api.tree;

import cyderix.remote.Script;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class EventServiceNode extends ANode
{
  
  private ArrayList<ScriptNode> scripts = new ArrayList<ScriptNode>();
  
  private String name;
  
  public EventServiceNode( EventNode eventNode , String serviceName )
  {
    super( eventNode );
    this.name = serviceName;
  }
  
  public void addScript( Script s )
  {
    // There is no duplicate check, so adding the same script twice gives two nodes.
    scripts.add( new ScriptNode( this , s ) );
  }
  
  @Override
  public Object[] getChildren() throws Exception
  {
    // The filter runs on every call, so a script's deleted flag takes effect without rebuilding
    // this node.
    ArrayList<ScriptNode> children = new ArrayList<ScriptNode>();
    
    for ( ScriptNode n : scripts )
    {
      if ( !n.getScript().isIsdeleted() )
      {
        children.add( n );
      }
    }
    
    return children.toArray();
  }
  
  @Override
  public Image getImage()
  {
    return Activator.getImageDescriptor( "icons/record.png" ).createImage();
  }
  
  @Override
  public String getName()
  {
    return name;
  }
  
}
