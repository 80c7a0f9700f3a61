/*
 * Holds one generator run: the host context that MemAccConfig reads the project through, and the
 * run's messages in the order added, which the generator returns to the host.
 */
package eb.tresos.memacc.generators;

import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * One generator run: the host's context and the messages collected for the host.
 */
public class MemAccGenContext
{
  private CodeGeneratorContext codeGeneratorContext;
  private List<APIOperationStatus> messages = new ArrayList<APIOperationStatus>();

  public MemAccGenContext(CodeGeneratorContext codeGeneratorContext)
  {
    this.codeGeneratorContext = codeGeneratorContext;
  }

  public CodeGeneratorContext getCodeGeneratorContext()
  {
    return codeGeneratorContext;
  }

  public void addMessage(APIOperationStatus status)
  {
    messages.add(status);
  }

  /**
   * Returns the list itself, not a copy, so a caller holding it also sees messages added later.
   */
  public List<APIOperationStatus> getMessages()
  {
    return messages;
  }
}
