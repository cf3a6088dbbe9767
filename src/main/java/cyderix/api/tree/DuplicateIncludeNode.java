/*
 * Include-script node that never shows children and draws a red script icon, adding an
 * outgoing-change overlay when its script has changed in the workspace project.
 */
package cyderix.api.tree;

import cyderix.remote.Script;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class DuplicateIncludeNode extends IncludeNode
{

  public DuplicateIncludeNode( ANode parent , Script script )
  {
    super( parent , script );
  }
  
  @Override
  public Object[] getChildren() throws Exception
  {
  
    // Always empty, so the viewer has nothing to expand under this node.
    return new Object[0];
  }
  
  @Override
  public Image getImage()
  {
  
    Image baseImage = Activator.getImageDescriptor( "icons/scriptChangedRed.png" ).createImage();
    
    String icon = "";
    
    try
    {
      IProject ip = getProject().getWorkspaceProject();
      // If looking up the project or checking for changes throws, the error is logged and the
      // plain red icon is returned.
      if ( isChanged( ip ) )
      {
        icon = "icons/outgo_change.png";
      }
    }
    catch ( Exception e )
    {
      Console.error( e );
    }
    
    if ( icon.length() > 0 )
    {
      ImageDescriptor overlay = Activator.getImageDescriptor( icon );
      // Index 3 of the descriptor array is the bottom-right corner in JFace's overlay order, and
      // the result is drawn at 16 by 16 pixels.
      DecorationOverlayIcon decoratedImage = new DecorationOverlayIcon( baseImage , new ImageDescriptor[] { null, null, null, overlay, null } , new Point( 16, 16 ) );
      Image decorated = decoratedImage.createImage();
      // The decorated image is a separate image, so the base can be disposed and only one Image
      // goes to the caller.
      baseImage.dispose();
      baseImage = decorated;
    }
    
    return baseImage;
  }
}
