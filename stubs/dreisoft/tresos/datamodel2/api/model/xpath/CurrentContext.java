/* Stand-in of the host configuration tool (not the tool's code): the context of an XPath evaluation. */
package dreisoft.tresos.datamodel2.api.model.xpath;

public class CurrentContext
{
}
