/*
 * Root handler that starts inside its element, so every start tag is routed straight to its
 * children.
 */
package app.xml;

public class RootElementHandler extends XmlElementHandler
{
	public RootElementHandler()
	{
		super("");
		this.inElement = true;
	}
}
