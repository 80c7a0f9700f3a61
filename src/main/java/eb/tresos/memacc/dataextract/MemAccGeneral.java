/*
 * Reads the two module-wide switches from the general container once, at construction. A missing
 * parameter reads as false, because the value goes through Boolean.parseBoolean.
 */
package eb.tresos.memacc.dataextract;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

/**
 * The MemAccGeneral container: the module-wide settings.
 */
public class MemAccGeneral
{
  private boolean support64Bit;
  private boolean compareApiSupport;

  public MemAccGeneral(DCtxt memAccGeneral)
  {
    support64Bit = memAccGeneral.var.getBool("MemAcc64BitSupport");
    compareApiSupport = memAccGeneral.var.getBool("MemAccCompareApi");
  }

  public boolean get64BitSupport()
  {
    return support64Bit;
  }

  public boolean getCompareApiSupport()
  {
    return compareApiSupport;
  }
}
