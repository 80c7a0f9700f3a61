package eb.tresos.memacc.dataextract;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

/**
 * The sector batch that a sub area references: its geometry, read by the subclass of its driver
 * kind, its instance and its C initializer.
 */
public abstract class MemAccSectorBatch
{
  protected MemAccConfig memAccConfig;
  protected MemAccAddressSubArea subArea;
  protected String sectorBatchSymbolicName;
  protected String instanceSymbolicName;
  protected int instanceId;
  protected int startAddress;
  protected int sectorSize;
  protected int numOfSectors;
  protected int readPageSize;
  protected int writePageSize;
  protected int readBurstSize;
  protected int writeBurstSize;
  protected int eraseBurstSize;

  public MemAccSectorBatch(MemAccConfig memAccConfig, MemAccAddressSubArea subArea, DCtxt sectorBatch)
  {
    this.memAccConfig = memAccConfig;
    this.subArea = subArea;
    this.sectorBatchSymbolicName = sectorBatch.getName();
  }

  public int getStartAddress()
  {
    return startAddress;
  }

  public int getSectorSize()
  {
    return sectorSize;
  }

  /** The largest read of one job step: the read burst size where the sub area uses read burst. */
  public int getMaxReadSize()
  {
    return subArea.getReadBurstSupport() ? readBurstSize : readPageSize;
  }

  public int getInstanceId()
  {
    return instanceId;
  }

  public String getInstanceSymbolicName()
  {
    return instanceSymbolicName;
  }

  public String getSectorBatchSymbolicName()
  {
    return sectorBatchSymbolicName;
  }

  /**
   * Positional initializer of the C sector batch type. The burst sizes follow the config-wide
   * burst flags, as the sub area initializers do, so every batch has the same members.
   */
  public String getSectorBatchInfo()
  {
    StringBuilder retVal = new StringBuilder();
    retVal.append(MemAccConstants.NL + "    /* " + sectorBatchSymbolicName + " sector batch */" + MemAccConstants.NL);
    retVal.append("    {" + MemAccConstants.NL);
    retVal.append("        " + String.format("0x%08X", startAddress) + " ,/* Start address */" + MemAccConstants.NL);
    retVal.append("        " + sectorSize + "U ,/* Sector size */" + MemAccConstants.NL);
    retVal.append("        " + numOfSectors + "U ,/* Number of sectors */" + MemAccConstants.NL);
    retVal.append("        " + readPageSize + "U ,/* Read page size */" + MemAccConstants.NL);
    retVal.append("        " + writePageSize + "U ,/* Write page size */" + MemAccConstants.NL);
    if(memAccConfig.getReadBurstSupport())
    {
      retVal.append("        " + readBurstSize + "U ,/* Read burst size */" + MemAccConstants.NL);
    }
    if(memAccConfig.getWriteBurstSupport())
    {
      retVal.append("        " + writeBurstSize + "U ,/* Write burst size */" + MemAccConstants.NL);
    }
    if(memAccConfig.getEraseBurstSupport())
    {
      retVal.append("        " + eraseBurstSize + "U ,/* Erase burst size */" + MemAccConstants.NL);
    }
    retVal.append("    }," + MemAccConstants.NL);
    return retVal.toString();
  }
}
