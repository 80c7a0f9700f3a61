/*
 * Stand-in of the host configuration tool (not the tool's code): the project that a code generator
 * runs on, read from a project file. Each child <ctr module="M" name="N"> of its root is the
 * configuration N of module M; a module's ID is its name here.
 */
package dreisoft.tresos.generator.api.generator;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class CodeGeneratorContext
{
  private final Element root;

  public CodeGeneratorContext(File projectFile) throws Exception
  {
    root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(projectFile).getDocumentElement();
  }

  public Set<String> getModuleIds(String moduleShortName)
  {
    return configurations("module", moduleShortName, "module");
  }

  public Set<String> getModuleConfigurations(String moduleId)
  {
    return configurations("module", moduleId, "name");
  }

  /** The root node of the configuration of that name, or null. */
  public DCtxt getModuleConfigurationDCtxtVariable(String configurationName)
  {
    return new DCtxt(root).ctr.get("/" + configurationName);
  }

  /** The attribute wanted of each configuration whose attribute key equals value, in file order. */
  private Set<String> configurations(String key, String value, String wanted)
  {
    Set<String> found = new LinkedHashSet<String>();
    for(Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if(child instanceof Element && ((Element)child).getAttribute(key).equals(value))
      {
        found.add(((Element)child).getAttribute(wanted));
      }
    }
    return found;
  }
}
