/*
 * Builds each generator message as an APIOperationStatus from a static factory that puts the names
 * of the configuration elements involved into a fixed sentence.
 */
package eb.tresos.memacc.generated.operationstatus;

import dreisoft.tresos.lib2.api.log.APIOperationStatus;

/**
 * The messages of the MemAcc generator.
 */
public final class MemAccGenerationOperationStatus
{
  private MemAccGenerationOperationStatus()
  {
  }

  public static APIOperationStatus CONFIG_DOES_NOT_EXIST(String module)
  {
    // Passing true makes this message print with the ERROR prefix, and the launcher run that
    // reports it exits with 1; the two factories below pass false and print as WARNING.
    return new APIOperationStatus(true, "No configuration of module " + module + " exists, nothing is generated.");
  }

  public static APIOperationStatus CONFIGURED_ADDRESSES_ARE_NOT_CONTIGUOUS(String addressArea, String subArea)
  {
    return new APIOperationStatus(false, "Sub area " + subArea + " of address area " + addressArea
        + " does not start where the sub area before it ends: the logical addresses are not contiguous.");
  }

  public static APIOperationStatus INVOCATION_TYPE_NOT_CONSISTENT(String invocationType, String addressArea,
                                                                  String subArea, String memNamePrefix)
  {
    return new APIOperationStatus(false, "Memory driver " + memNamePrefix + " is used with invocation type "
        + invocationType + " by sub area " + subArea + " of address area " + addressArea
        + ", but with another invocation type before.");
  }
}
