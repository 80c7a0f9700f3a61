package eb.tresos.memacc.dataextract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One memory driver, keyed by its name prefix: its instances with their sector batches, and the C
 * tables that MemAcc reaches it through. A DIRECT_LEGACY driver (Fls/Eep) has one instance and
 * names it by the prefix alone; an INDIRECT_DYNAMIC driver is loaded at run time and handled by
 * MemAcc, so it has no header and no API table.
 */
public class MemAccMemDevice
{
  private String memSymbolicName;
  private String drvInvocationType;
  private boolean legacyDriver;
  private boolean handledByMemAcc;
  /** Sector batches by instance ID, the instances in the order first seen. */
  private Map<Integer, List<MemAccSectorBatch>> instancesMap = new LinkedHashMap<Integer, List<MemAccSectorBatch>>();

  public MemAccMemDevice(MemAccConfig memAccConfig, String memNamePrefix, String drvInvocationType)
  {
    this.memSymbolicName = memNamePrefix;
    this.drvInvocationType = drvInvocationType;
    legacyDriver = drvInvocationType.equals("DIRECT_LEGACY");
    handledByMemAcc = drvInvocationType.equals("INDIRECT_DYNAMIC");
    if(legacyDriver)
    {
      memAccConfig.setLegacyDrvSupport();
    }
    else
    {
      memAccConfig.setMemDrvSupport();
    }
    if(handledByMemAcc)
    {
      memAccConfig.setMemAccHandlingSupport();
    }
  }

  public String getMemSymbolicName()
  {
    return memSymbolicName;
  }

  public String getDrvInvocationType()
  {
    return drvInvocationType;
  }

  /**
   * Returns the batch's index in the sector batch array of its instance. A batch of the same name
   * added before keeps its index.
   */
  public int addSectorBatch(MemAccSectorBatch sectorBatch)
  {
    List<MemAccSectorBatch> sectorBatches = instancesMap.get(sectorBatch.getInstanceId());
    if(sectorBatches == null)
    {
      sectorBatches = new ArrayList<MemAccSectorBatch>();
      instancesMap.put(sectorBatch.getInstanceId(), sectorBatches);
    }
    for(int index = 0; index < sectorBatches.size(); index++)
    {
      if(sectorBatches.get(index).getSectorBatchSymbolicName().equals(sectorBatch.getSectorBatchSymbolicName()))
      {
        return index;
      }
    }
    sectorBatches.add(sectorBatch);
    return sectorBatches.size() - 1;
  }

  public int getNumOfInstances()
  {
    return instancesMap.size();
  }

  public List<String> getAllHwIdNames()
  {
    List<String> hwIdNames = new ArrayList<String>();
    for(int instanceId : instancesMap.keySet())
    {
      hwIdNames.add(getHwIdNameForInstanceId(instanceId));
    }
    return hwIdNames;
  }

  public String getHwIdNameForInstanceId(int instanceId)
  {
    return "MemAcc_HwId_" + getInstanceName(instanceId);
  }

  /** The prefix, followed by the instance's symbolic name except for a legacy driver. */
  private String getInstanceName(int instanceId)
  {
    if(legacyDriver)
    {
      return memSymbolicName;
    }
    return memSymbolicName + "_" + instancesMap.get(instanceId).get(0).getInstanceSymbolicName();
  }

  private String getSectorBatchArrayName(int instanceId)
  {
    return "MemAcc_" + getInstanceName(instanceId) + "_SectorBatches";
  }

  /** One entry per instance, in the order of the HW IDs. */
  public String getMemDeviceInfo()
  {
    StringBuilder retVal = new StringBuilder();
    for(Map.Entry<Integer, List<MemAccSectorBatch>> instance : instancesMap.entrySet())
    {
      retVal.append(MemAccConstants.NL + "    /* " + getHwIdNameForInstanceId(instance.getKey()) + " related information */" + MemAccConstants.NL);
      retVal.append("    {" + MemAccConstants.NL);
      retVal.append("        " + instance.getKey() + "U ,/* Instance ID */" + MemAccConstants.NL);
      if(handledByMemAcc)
      {
        retVal.append("        NULL_PTR ,/* Driver API, loaded at run time */" + MemAccConstants.NL);
      }
      else
      {
        retVal.append("        &MemAcc_" + memSymbolicName + "_Api ,/* Driver API */" + MemAccConstants.NL);
      }
      retVal.append("        &" + getSectorBatchArrayName(instance.getKey()) + "[0] ,/* Sector batches */" + MemAccConstants.NL);
      retVal.append("        " + instance.getValue().size() + "U /* Number of sector batches */" + MemAccConstants.NL);
      retVal.append("    }," + MemAccConstants.NL);
    }
    return retVal.toString();
  }

  /** One sector batch array per instance. */
  public String getSectorBatchList()
  {
    StringBuilder retVal = new StringBuilder();
    for(Map.Entry<Integer, List<MemAccSectorBatch>> instance : instancesMap.entrySet())
    {
      if(retVal.length() > 0)
      {
        retVal.append(MemAccConstants.NL + MemAccConstants.NL);
      }
      retVal.append("/* " + getHwIdNameForInstanceId(instance.getKey()) + " sector batches */" + MemAccConstants.NL);
      retVal.append("STATIC CONST(MemAcc_SectorBatchType, AUTOMATIC) " + getSectorBatchArrayName(instance.getKey())
                    + "[" + instance.getValue().size() + "]=" + MemAccConstants.NL + "{");
      for(MemAccSectorBatch sectorBatch : instance.getValue())
      {
        retVal.append(sectorBatch.getSectorBatchInfo());
      }
      retVal.append("};");
    }
    return retVal.toString();
  }

  /** The driver's API table; none for a driver handled by MemAcc. */
  public String getMemDrvApiList()
  {
    if(handledByMemAcc)
    {
      return "";
    }
    StringBuilder retVal = new StringBuilder();
    retVal.append("/* " + memSymbolicName + " driver API */" + MemAccConstants.NL);
    retVal.append("STATIC CONST(" + (legacyDriver ? "MemAcc_FlsEepApiType" : "MemAcc_MemApiType") + ", AUTOMATIC) MemAcc_"
                  + memSymbolicName + "_Api=" + MemAccConstants.NL + "{" + MemAccConstants.NL);
    retVal.append("    &" + memSymbolicName + "_Read ,/* Read */" + MemAccConstants.NL);
    retVal.append("    &" + memSymbolicName + "_Write ,/* Write */" + MemAccConstants.NL);
    retVal.append("    &" + memSymbolicName + "_Erase ,/* Erase */" + MemAccConstants.NL);
    retVal.append("    &" + memSymbolicName + "_BlankCheck ,/* Blank check */" + MemAccConstants.NL);
    retVal.append("    &" + memSymbolicName + "_GetJobResult /* Job result */" + MemAccConstants.NL);
    retVal.append("};" + MemAccConstants.NL + MemAccConstants.NL);
    return retVal.toString();
  }

  /** The driver's header name without ".h"; "" for a driver handled by MemAcc. */
  public String getDrvHeaderFileName()
  {
    return handledByMemAcc ? "" : memSymbolicName;
  }
}
