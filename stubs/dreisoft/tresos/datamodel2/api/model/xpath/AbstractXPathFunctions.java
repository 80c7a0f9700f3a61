/* Stand-in of the host configuration tool (not the tool's code): base of a plug-in's XPath functions. */
package dreisoft.tresos.datamodel2.api.model.xpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.lib2.api.log.APIInvalidOperationException;

public abstract class AbstractXPathFunctions
{
  /** The configuration node that an XPath argument stands for. */
  protected static DCtxt toDCtxt(Object object) throws APIInvalidOperationException
  {
    if(object instanceof DCtxt)
    {
      return (DCtxt)object;
    }
    throw new APIInvalidOperationException("Not a configuration node: " + object);
  }
}
