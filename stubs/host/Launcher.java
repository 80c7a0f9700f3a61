/*
 * Stand-in of the host configuration tool's part (not the tool's code): runs the MemAcc generator
 * on a project file, or evaluates the plug-in's XPath check on one of its nodes.
 *   generate <project file> <output folder>
 *   verify <project file> <node path>
 * Prints each message; exits 1 when an error was reported.
 */
package host;

import dreisoft.tresos.datamodel2.api.model.xpath.CurrentContext;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memacc.generators.MemAccGenerator;
import eb.tresos.memacc.xpath.XPathFunctions;

import java.io.File;

public class Launcher
{
  public static void main(String[] args) throws Exception
  {
    System.exit(run(args));
  }

  public static int run(String[] args) throws Exception
  {
    if(args.length != 3 || !(args[0].equals("generate") || args[0].equals("verify")))
    {
      System.err.println("usage: generate <project file> <output folder> | verify <project file> <node path>");
      return 2;
    }
    CodeGeneratorContext context = new CodeGeneratorContext(new File(args[1]));
    if(args[0].equals("verify"))
    {
      // An absolute path names its configuration first; the node is looked up from that root.
      String configuration = args[2].split("/")[1];
      System.out.println(XPathFunctions.verifyVirtualAddressSpace(new CurrentContext(),
          context.getModuleConfigurationDCtxtVariable(configuration).ctr.get(args[2])));
      return 0;
    }
    int exitCode = 0;
    for(APIOperationStatus status : new MemAccGenerator().generate(context, new File(args[2])))
    {
      System.out.println(status);
      exitCode = status.isError() ? 1 : exitCode;
    }
    return exitCode;
  }
}
