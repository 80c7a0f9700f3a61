package eb.tresos.memacc.dataextract;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

/**
 * A MemSectorBatch container of a Mem driver's MemInstance. Without MemBurstSettings the burst
 * sizes are the page sizes and the sector size.
 */
public class MemSectorBatch extends MemAccSectorBatch
{
  public MemSectorBatch(MemAccConfig memAccConfig, MemAccAddressSubArea subArea, DCtxt sectorBatch)
  {
    super(memAccConfig, subArea, sectorBatch);
    startAddress = (int)sectorBatch.var.getInt("MemStartAddress");
    sectorSize = (int)sectorBatch.var.getInt("MemEraseSectorSize");
    numOfSectors = (int)sectorBatch.var.getInt("MemNumberOfSectors");
    readPageSize = (int)sectorBatch.var.getInt("MemReadPageSize");
    writePageSize = (int)sectorBatch.var.getInt("MemWritePageSize");
    readBurstSize = readPageSize;
    writeBurstSize = writePageSize;
    eraseBurstSize = sectorSize;
    if(sectorBatch.var.isExisting("MemBurstSettings"))
    {
      readBurstSize = (int)sectorBatch.var.getInt("MemBurstSettings/MemReadBurstSize");
      writeBurstSize = (int)sectorBatch.var.getInt("MemBurstSettings/MemWritePageBurstSize");
      eraseBurstSize = (int)sectorBatch.var.getInt("MemBurstSettings/MemEraseBurstSize");
    }
    // The batch sits in the MemSectorBatch list of its MemInstance container.
    instanceId = (int)sectorBatch.var.getInt("../../MemInstanceId");
    instanceSymbolicName = sectorBatch.ctr.get("../..").getName();
  }
}
