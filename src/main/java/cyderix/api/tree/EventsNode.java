/*
 * Groups a project's scripts into a tree: event scripts go under one EventNode per abbreviation,
 * and the rest under Libraries, Batch Jobs, Pageflow and Others groups. The grouping is built
 * lazily in getChildren and cached in events. Every add or remove clears events, so the next call
 * rebuilds it from scripts. Only non-empty groups are returned, numbered in a fixed order.
 */
package cyderix.api.tree;

import cyderix.remote.Script;
import cyderix.remote.Scripts;

import com.cyderix.Activator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class EventsNode extends ANode
{
  /**
   * Null means the grouping must be rebuilt; the four group fields are replaced each time it is.
   */
  private Hashtable<String, EventNode> events;
  
  private Scripts scripts = new Scripts();
  
  private String name;
  
  private ScriptsNode includes;
  
  private ScriptsNode pageflows;
  
  private ScriptsNode batches;
  
  private ScriptsNode others;
  
  public EventsNode( Project parent , String name )
  {
    super( parent );
    events = null;
    includes = null;
    pageflows = null;
    batches = null;
    others = null;
    this.name = name;
  }
  
  public void add( Script fav )
  {
    scripts.add( fav );
    // Clearing the cache makes the next getChildren regroup every script, including this one.
    events = null;
  }
  
  public void add( Scripts fav )
  {
    scripts.addAll( fav );
    events = null;
  }
  
  public Script getScript( String scriptName )
  {
    return scripts.getByCode( scriptName );
  }
  
  @Override
  public Object[] getChildren() throws Exception
  {
    if ( events == null )
    {
      Project p = getProject();
      events = new Hashtable<String, EventNode>();
      includes = new ScriptsNode( this , "Libraries" , 1 , "library.png" );
      batches = new ScriptsNode( this , "Batch Jobs" , 2 , "batch_event.png" );
      pageflows = new ScriptsNode( this , "Pageflow" , 3 , "pageFlow.png" );
      others = new ScriptsNode( this , "Others" , 4 );
      Scripts pageflowScripts = p.getPageFlowScripts();
      // Tests run in order and the first match wins, so a batch script whose code also looks like
      // an event code goes to Batch Jobs.
      for ( Script s : scripts )
      {
        String code = s.getCode();
        if ( p.isBatchScript( code ) )
        {
          batches.add( s );
        }
        else if ( pageflowScripts.getByCode( code ) != null )
        {
          pageflows.add( s );
        }
        else if ( code.indexOf( ":" ) > 0 && code.lastIndexOf( "/" ) > 0 )
        {
          // An event code needs a colon and a slash, neither at the start; the abbreviation is the
          // text before the first colon, so "ABC:svc/x" goes under event ABC.
          String abbr = code.split( ":" )[0];
          EventNode event = events.get( abbr );
          if ( event == null )
          {
            event = new EventNode( this , abbr );
            events.put( abbr , event );
          }
          event.addScript( s );
        }
        else if ( code.toLowerCase().startsWith( "include" ) )
        {
          // The "include" prefix is matched case-insensitively, so "Include_Utils" and "INCLUDE_X"
          // both land in Libraries.
          includes.add( s );
        }
        else
        {
          others.add( s );
        }
      }
    }
    // Event nodes come first, in Hashtable order, followed by the non-empty groups.
    List<Object> child = new ArrayList<Object>();
    if ( !events.isEmpty() )
    {
      child.addAll( events.values() );
    }
    // Indexes are reassigned on every call and skip empty groups, replacing the values given at
    // construction; e.g. with no batch scripts, Libraries gets 1, Pageflow 2 and Others 3.
    int index = 1;
    if ( !includes.isEmpty() )
    {
      includes.setIndex( index );
      index++;
      child.add( includes );
    }
    if ( !batches.isEmpty() )
    {
      batches.setIndex( index );
      index++;
      child.add( batches );
    }
    if ( !pageflows.isEmpty() )
    {
      pageflows.setIndex( index );
      index++;
      child.add( pageflows );
    }
    if ( !others.isEmpty() )
    {
      others.setIndex( index );
      index++;
      child.add( others );
    }
    
    return child.toArray();
  }
  
  @Override
  public Image getImage()
  {
    return Activator.getImageDescriptor( "icons/mainscripts.png" ).createImage();
  }
  
  @Override
  public String getName()
  {
    return name;
  }
  
  /**
   * Invalidates the cached grouping in the same way add does.
   */
  public void removeScript( Script script )
  {
    scripts.removeScript( script );
    events = null;
  }
  
  public Scripts getScripts()
  {
    return scripts;
  }
  
}
