package eb.tresos.memacc.dataextract;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

/**
 * A sector container of a legacy Fls or Eep driver. The driver has one instance and no burst
 * settings, so the burst sizes are the page size and the sector size.
 */
public class FlsEepSectorBatch extends MemAccSectorBatch
{
  public FlsEepSectorBatch(MemAccConfig memAccConfig, MemAccAddressSubArea subArea, DCtxt sector)
  {
    super(memAccConfig, subArea, sector);
    startAddress = (int)sector.var.getInt("FlsSectorStartaddress");
    sectorSize = (int)sector.var.getInt("FlsSectorSize");
    numOfSectors = (int)sector.var.getInt("FlsNumberOfSectors");
    readPageSize = (int)sector.var.getInt("FlsPageSize");
    writePageSize = readPageSize;
    readBurstSize = readPageSize;
    writeBurstSize = writePageSize;
    eraseBurstSize = sectorSize;
    instanceId = 0;
    instanceSymbolicName = sector.getName();
  }
}
