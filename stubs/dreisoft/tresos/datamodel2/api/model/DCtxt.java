/*
 * Stand-in of the host configuration tool (not the tool's code): one node of the configuration
 * tree read from a project file (see README.md). Paths use "/" (absolute paths start at the
 * configuration name), "." for the node itself and ".." for its parent.
 */
package dreisoft.tresos.datamodel2.api.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class DCtxt
{
  public final Var var = new Var();
  public final Ctr ctr = new Ctr();
  public final Ref ref = new Ref();
  private final Element element;

  public DCtxt(Element element)
  {
    this.element = element;
  }

  public String getName()
  {
    return element.getAttribute("name");
  }

  /** The child nodes of the node at path, in file order; empty when that node is missing. */
  public List<DCtxt> getChildren(String path)
  {
    List<DCtxt> children = new ArrayList<DCtxt>();
    Element node = find(path);
    for(Node child = (node == null) ? null : node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if(child instanceof Element)
      {
        children.add(new DCtxt((Element)child));
      }
    }
    return children;
  }

  private Element find(String path)
  {
    Element node = path.startsWith("/") ? element.getOwnerDocument().getDocumentElement() : element;
    for(String step : path.split("/"))
    {
      if(node == null || step.isEmpty() || step.equals("."))
      {
        continue;
      }
      if(step.equals(".."))
      {
        node = (node.getParentNode() instanceof Element) ? (Element)node.getParentNode() : null;
        continue;
      }
      Node child = node.getFirstChild();
      while(child != null && !(child instanceof Element && step.equals(((Element)child).getAttribute("name"))))
      {
        child = child.getNextSibling();
      }
      node = (Element)child;
    }
    return node;
  }

  /** Parameter values. */
  public class Var
  {
    public String getValue(String path)
    {
      Element node = find(path);
      return (node == null || !node.hasAttribute("value")) ? null : node.getAttribute("value");
    }

    public String getString(String path)
    {
      return getValue(path);
    }

    /** Decimal or 0x hex; throws when the parameter is missing. */
    public long getInt(String path)
    {
      String value = getValue(path);
      if(value == null)
      {
        throw new IllegalArgumentException("No value at " + path + " of " + getName());
      }
      return Long.decode(value.trim());
    }

    public boolean getBool(String path)
    {
      return Boolean.parseBoolean(getValue(path));
    }

    public boolean isExisting(String path)
    {
      return find(path) != null;
    }
  }

  /** Containers. */
  public class Ctr
  {
    /** The container at path, or null when there is none. */
    public DCtxt get(String path)
    {
      Element node = find(path);
      return (node == null) ? null : new DCtxt(node);
    }
  }

  /** References: a reference's value is the absolute path of its target. */
  public class Ref
  {
    public DCtxt getRef(String path)
    {
      String target = var.getValue(path);
      return (target == null) ? null : ctr.get(target);
    }
  }
}
