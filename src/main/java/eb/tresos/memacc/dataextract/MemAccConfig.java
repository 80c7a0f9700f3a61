/*
 * Reads the MemAcc module configuration from the tresos data model once, in the constructor, and
 * turns it into C source text: array initializers, extern declarations, guarded #define switches,
 * typedefs and #include lines. Each address area is built with the shared memory-device list and a
 * reference back to this object, so area construction can add devices and switch on the global
 * support flags through the set methods. The text builders only read that state, so their output
 * reflects whatever was set during construction. The lists are only created when the MemAcc node
 * is found, so every builder that iterates them requires a found configuration.
 */
package eb.tresos.memacc.dataextract;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memacc.generated.operationstatus.MemAccGenerationOperationStatus;
import eb.tresos.memacc.generators.MemAccGenContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MemAccConfig
{
  /**
   * Root MemAcc configuration node, or null when getConfigNode finds no module or no
   * configuration.
   */
  private DCtxt memAccDCtxt;
  private MemAccGenContext memAccGenContext; 
  private MemAccGeneral memAccGeneral;
  /**
   * Not filled in this class; each MemAccAddressArea constructor receives it. Its order sets the
   * order of the device info array, the driver API list and the running hardware ID numbers.
   */
  private List<MemAccMemDevice> memDrvList;  
  /**
   * User header names in configuration order; duplicates are kept.
   */
  private List<String> headerfilesList;
  private List<MemAccAddressArea> addressAreaList;
  /**
   * Global feature flags start false. Only the set methods below change them, and only to true, so
   * one call from any area or device turns a feature on for the whole configuration.
   */
  private boolean globalReadBurstSupport = false;
  private boolean globalWriteBurstSupport = false;
  private boolean globalVariableWriteSupport = false;
  private boolean globalEraseBurstSupport = false;
  private boolean globalHandleByMemAcc = false;
  private boolean globalLegacyDrvSupport = false;
  private boolean globalMemDrvSupport = false;
  private boolean globalWriteRetrySupport = false;
  private boolean globalEraseRetrySupport = false;
  /**
   * The field assignments come first on purpose: getConfigNode reads the generator context through
   * getMemAccGenContext, and the extract methods add to lists that must already exist.
   */
  public MemAccConfig(MemAccGenContext memAccGenContext)
  {
    this.memAccGenContext = memAccGenContext;
    memAccDCtxt  = getConfigNode("MemAcc");
    if(null != memAccDCtxt)
    {
      /*getting the configbranch of MemAccGeneral subchild*/
      DCtxt memAccGeneralDCtxt = memAccDCtxt.ctr.get("MemAccGeneral");
      // The MemAccGeneral sub-container is read by its short name and passed on as is;
      // getMemAccGeneratedTypes later asks it for the 64-bit setting.
      memAccGeneral = new MemAccGeneral(memAccGeneralDCtxt);
      memDrvList = new ArrayList<MemAccMemDevice>();
      addressAreaList = new ArrayList<MemAccAddressArea>();
      headerfilesList = new ArrayList<String>();
      // Address areas are extracted before the user headers, and their constructors may fill
      // memDrvList and set the flags as a side effect.
      extractAddressAreasInfo();
      extractUserHeadersInfo();
    }
    else
    {
      // When the module is absent, only an error status is recorded; memAccGeneral and all lists
      // stay null.
      memAccGenContext.addMessage(MemAccGenerationOperationStatus.CONFIG_DOES_NOT_EXIST("MemAcc"));
    }
  }
  /**
   * Takes the first module id for the short name, then the first configuration of that module, in
   * the sets' iteration order. It returns null if either set is null or empty.
   */
  private DCtxt getConfigNode(String moduleShortName)
  {
    CodeGeneratorContext context = getMemAccGenContext().getCodeGeneratorContext ();
    Set<String> moduleIds = context.getModuleIds(moduleShortName);
    if (null != moduleIds && !moduleIds.isEmpty())
    {
      String moduleId = moduleIds.iterator().next();
      Set<String> moduleConfigs = context.getModuleConfigurations(moduleId);
      if(null != moduleConfigs && !moduleConfigs.isEmpty())
      {
        String moduleConfigName = moduleConfigs.iterator().next();
        return context.getModuleConfigurationDCtxtVariable(moduleConfigName);
      }
    }
    return null;
  }

  public MemAccGenContext getMemAccGenContext()
  {
    return memAccGenContext;
  }

  public MemAccGeneral getMemAccGeneralConfig()
  {
    return memAccGeneral;
  }

  /**
   * Emits the MemAcc_MemoryDevicesInfo initializer, one block per device in list order. The array
   * size macro is the instance sum computed in getGenConfigMacros. An empty device list gives just
   * the opening line and "};".
   */
  public String getMemoryDevicesInfo()
  {
    StringBuilder retVal = new StringBuilder();
    retVal.append("CONST(MemAcc_MemoryDrvInfoType, AUTOMATIC) MemAcc_MemoryDevicesInfo[MEMACC_NB_OF_HW_INSTANCES]={"+MemAccConstants.NL);
    for(MemAccMemDevice currMemDevice : memDrvList)
    {
      retVal.append(currMemDevice.getMemDeviceInfo());
    }
    retVal.append("};");
    return retVal.toString();
  }
  /**
   * Builds one MemAccAddressArea per MemAccAddressAreaConfiguration child. Each area gets the
   * shared device list and this object for callbacks.
   */
  private void extractAddressAreasInfo()
  {
    List<DCtxt> addressAreaDCtxtList = memAccDCtxt.getChildren("MemAccAddressAreaConfiguration");
    MemAccAddressArea addressArea;
    for(DCtxt currentAddressArea : addressAreaDCtxtList)
    {
      addressArea = new MemAccAddressArea(currentAddressArea, memDrvList, this);     
      addressAreaList.add(addressArea);
    }    
    // Sorting uses MemAccAddressArea's own ordering, so the area array, sub-area arrays, ID macros
    // and compare buffers follow that order, not the order of the configuration.
    Collections.sort(addressAreaList);
  }  
  /**
   * Its entry count always matches MEMACC_NB_OF_CONFIGURED_ADDRESSAREAS, since that macro is
   * addressAreaList.size() over the same list.
   */
  public String getAddressAreasInfo()
  {
    StringBuilder retVal = new StringBuilder();
    retVal.append("CONST(MemAcc_AddressAreaCfgType, AUTOMATIC) MemAcc_AddressAreas[MEMACC_NB_OF_CONFIGURED_ADDRESSAREAS]="+MemAccConstants.NL+
                  "{" + MemAccConstants.NL);
    for(MemAccAddressArea currAddressArea : addressAreaList)
    {
      retVal.append(currAddressArea.getAddressAreaInfo());
    }
    retVal.append("};");
    return retVal.toString();
  }
  /**
   * Concatenates each area's sub-area array in sorted order, with a blank line after each.
   */
  public String getSubAreasInfo()
  {
    StringBuilder retVal = new StringBuilder();
    for(MemAccAddressArea currAddressArea : addressAreaList)
    {
      retVal.append(currAddressArea.getSubareasArray());
      retVal.append(MemAccConstants.NL + MemAccConstants.NL);
    }    
    return retVal.toString();
  }
  /**
   * Same layout as getSubAreasInfo, but per memory device in memDrvList order.
   */
  public String getSectorsBatchInfo()
  {
    StringBuilder retVal = new StringBuilder();
    for(MemAccMemDevice currMemDevice : memDrvList)
    {
      retVal.append(currMemDevice.getSectorBatchList());
      retVal.append(MemAccConstants.NL + MemAccConstants.NL);
    }    
    return retVal.toString();
  }  
  public String getAddressAreasIdMacros()
  {
    StringBuilder retVal = new StringBuilder();
    for(MemAccAddressArea currAddressArea : addressAreaList)
    {
      retVal.append(currAddressArea.getAddressAreaIdMacro());
    }    
    return retVal.toString();    
  }
  /**
   * Each switch is wrapped in "#if (defined X) / #error" so the C build stops if a macro is
   * already defined elsewhere. STD_ON or STD_OFF comes straight from the matching global flag, so
   * this must run after construction has set the flags.
   */
  public String getGenConfigMacros()
  {
    StringBuilder retVal = new StringBuilder();
    int numOfInstances = 0;    
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_LEGACY_DRIVER_SUPPORT)" + MemAccConstants.NL + 
                  "#error MEMACC_LEGACY_DRIVER_SUPPORT already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief Pre-processor switch to enable and disable legacy driver support. */" + MemAccConstants.NL);    
    if(globalLegacyDrvSupport)
      retVal.append("#define MEMACC_LEGACY_DRIVER_SUPPORT    STD_ON"+MemAccConstants.NL);
    else
      retVal.append("#define MEMACC_LEGACY_DRIVER_SUPPORT    STD_OFF" + MemAccConstants.NL);
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_MEM_DRIVER_SUPPORT)" + MemAccConstants.NL + 
                  "#error MEMACC_MEM_DRIVER_SUPPORT already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief Pre-processor switch to enable and disable Mem driver support. */" + MemAccConstants.NL);
    if(globalMemDrvSupport)
      retVal.append("#define MEMACC_MEM_DRIVER_SUPPORT    STD_ON"+MemAccConstants.NL);
    else
      retVal.append("#define MEMACC_MEM_DRIVER_SUPPORT    STD_OFF" + MemAccConstants.NL);
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_HANDLING_SUPPORT)" + MemAccConstants.NL + 
                  "#error MEMACC_HANDLING_SUPPORT already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief Pre-processor switch to enable and disable handling by MemAcc support. */" + MemAccConstants.NL);
    if(globalHandleByMemAcc)
      retVal.append("#define MEMACC_HANDLING_SUPPORT    STD_ON"+MemAccConstants.NL);
    else
      retVal.append("#define MEMACC_HANDLING_SUPPORT    STD_OFF" + MemAccConstants.NL);
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_READ_BURST_SUPPORT)" + MemAccConstants.NL + 
                  "#error MEMACC_READ_BURST_SUPPORT already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief Pre-processor switch to enable and disable read burst support. */" + MemAccConstants.NL);
    if(globalReadBurstSupport)
      retVal.append("#define MEMACC_READ_BURST_SUPPORT    STD_ON"+MemAccConstants.NL);
    else
      retVal.append("#define MEMACC_READ_BURST_SUPPORT    STD_OFF" + MemAccConstants.NL);
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_WRITE_BURST_SUPPORT)" + MemAccConstants.NL + 
                  "#error MEMACC_WRITE_BURST_SUPPORT already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief Pre-processor switch to enable and disable write burst support. */" + MemAccConstants.NL);
    if(globalWriteBurstSupport)
      retVal.append("#define MEMACC_WRITE_BURST_SUPPORT    STD_ON"+MemAccConstants.NL);
    else
      retVal.append("#define MEMACC_WRITE_BURST_SUPPORT    STD_OFF" + MemAccConstants.NL);
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_VARIABLE_WRITE_SUPPORT)" + MemAccConstants.NL + 
                  "#error MEMACC_VARIABLE_WRITE_SUPPORT already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief Pre-processor switch to enable and disable variable write support. */" + MemAccConstants.NL);
    if(globalVariableWriteSupport)
      retVal.append("#define MEMACC_VARIABLE_WRITE_SUPPORT    STD_ON"+MemAccConstants.NL);
    else
      retVal.append("#define MEMACC_VARIABLE_WRITE_SUPPORT    STD_OFF" + MemAccConstants.NL);     
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_ERASE_BURST_SUPPORT)" + MemAccConstants.NL + 
                  "#error MEMACC_ERASE_BURST_SUPPORT already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief Pre-processor switch to enable and disable erase burst support. */" + MemAccConstants.NL);
    if(globalEraseBurstSupport)
      retVal.append("#define MEMACC_ERASE_BURST_SUPPORT    STD_ON"+MemAccConstants.NL);
    else
      retVal.append("#define MEMACC_ERASE_BURST_SUPPORT    STD_OFF" + MemAccConstants.NL); 
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_WRITE_RETRY_SUPPORT)" + MemAccConstants.NL + 
                  "#error MEMACC_WRITE_RETRY_SUPPORT already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief Pre-processor switch to enable and disable write retry support. */" + MemAccConstants.NL);
    if(globalWriteRetrySupport)
      retVal.append("#define MEMACC_WRITE_RETRY_SUPPORT    STD_ON"+MemAccConstants.NL);
    else
      retVal.append("#define MEMACC_WRITE_RETRY_SUPPORT    STD_OFF" + MemAccConstants.NL);    
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_ERASE_RETRY_SUPPORT)" + MemAccConstants.NL + 
                  "#error MEMACC_ERASE_RETRY_SUPPORT already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief Pre-processor switch to enable and disable erase retry support. */" + MemAccConstants.NL);
    if(globalEraseRetrySupport)
      retVal.append("#define MEMACC_ERASE_RETRY_SUPPORT    STD_ON"+MemAccConstants.NL);
    else
      retVal.append("#define MEMACC_ERASE_RETRY_SUPPORT    STD_OFF" + MemAccConstants.NL);     
    // Sums the instances across devices. For example, devices with 2 and 1 instances give "#define
    // MEMACC_NB_OF_HW_INSTANCES    3U", which sizes MemAcc_MemoryDevicesInfo.
    for(MemAccMemDevice currMemDevice : memDrvList)
    {
      numOfInstances = numOfInstances + currMemDevice.getNumOfInstances();
    }
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_NB_OF_HW_INSTANCES)" + MemAccConstants.NL + 
                  "#error MEMACC_NB_OF_HW_INSTANCES already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief The Number of configured memory drivers instances. */" + MemAccConstants.NL);
    retVal.append("#define MEMACC_NB_OF_HW_INSTANCES    " + numOfInstances + "U"+MemAccConstants.NL);
    retVal.append(MemAccConstants.NL + "#if (defined MEMACC_NB_OF_CONFIGURED_ADDRESSAREAS)" + MemAccConstants.NL + 
                  "#error MEMACC_NB_OF_CONFIGURED_ADDRESSAREAS already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
    retVal.append("/** \\brief The Number of configured address areas. */" + MemAccConstants.NL);
    // The "U" suffix makes the count an unsigned C literal; for example, three areas emit "3U".
    retVal.append("#define MEMACC_NB_OF_CONFIGURED_ADDRESSAREAS    " + addressAreaList.size() + "U"+MemAccConstants.NL);
    return retVal.toString();     
  }
  /**
   * Reads the MemAccUserHeader container, then each of its children of the same name. The "." path
   * takes each child's own value.
   */
  private void extractUserHeadersInfo()
  {
    List<DCtxt> headerfilesDCtxtList = memAccDCtxt.ctr.get("MemAccUserHeader").getChildren("MemAccUserHeader");
    for(DCtxt currentHeaderDctxt : headerfilesDCtxtList)
    { 
      String userHeader = currentHeaderDctxt.var.getValue(".");
      headerfilesList.add(userHeader);
    }    
  }  
  /**
   * One #include line per stored name, in configuration order. The name is quoted as given, with
   * no extension added.
   */
  public String getUserHeaders()
  {
    StringBuilder retVal = new StringBuilder();
    for(String currHeader : headerfilesList)
    {
      retVal.append("#include \""+currHeader+"\""+MemAccConstants.NL);
    }
    return retVal.toString(); 
  }  
  public String getMemDrvAPIsInfo()
  {
    StringBuilder retVal = new StringBuilder();
    for(MemAccMemDevice currMemDevice : memDrvList)
    {
      retVal.append(currMemDevice.getMemDrvApiList());
    }    
    return retVal.toString();    
  }  
  /**
   * Extern declaration whose type and size macro match the definition built by
   * getMemoryDevicesInfo.
   */
  public String getMemoryDevicesDeclaration()
  {
    StringBuilder retVal = new StringBuilder();
    retVal.append("extern CONST(MemAcc_MemoryDrvInfoType, AUTOMATIC) MemAcc_MemoryDevicesInfo[MEMACC_NB_OF_HW_INSTANCES];"+MemAccConstants.NL);
    return retVal.toString();
  }
  /**
   * Extern declaration matching the definition built by getAddressAreasInfo.
   */
  public String getAddressAreasDeclaration()
  {
    StringBuilder retVal = new StringBuilder();
    retVal.append("extern CONST(MemAcc_AddressAreaCfgType, AUTOMATIC) MemAcc_AddressAreas[MEMACC_NB_OF_CONFIGURED_ADDRESSAREAS];"+
                  MemAccConstants.NL);
    return retVal.toString();
  }
  /**
   * Feature setters are one-way: none of them can clear a flag once it is set.
   */
  public void setReadBurstSupport()
  {
    globalReadBurstSupport = true;
  }   
  public void setWriteBurstSupport()
  {
    globalWriteBurstSupport = true;
  }    
  public void setVariableWriteSupport()
  {
    globalVariableWriteSupport = true;
  }   
  public void setEraseBurstSupport()
  {
    globalEraseBurstSupport = true;
  } 
  public void setMemAccHandlingSupport()
  {
    globalHandleByMemAcc = true;
  }
  public boolean getMemAccHandlingSupport()
  {
    return globalHandleByMemAcc;
  }
  public boolean getReadBurstSupport()
  {
    return globalReadBurstSupport;
  }   
  public boolean getWriteBurstSupport()
  {
    return globalWriteBurstSupport;
  }    
  public boolean getVariableWriteSupport()
  {
    return globalVariableWriteSupport;
  }   
  public boolean getEraseBurstSupport()
  {
    return globalEraseBurstSupport;
  }
  public void setLegacyDrvSupport()
  {
    globalLegacyDrvSupport = true;
  }
  public void setMemDrvSupport()
  {
    globalMemDrvSupport = true;
  }
  /**
   * Lets area and device code report statuses into the same generator context the constructor
   * uses.
   */
  public void addGenMessage(APIOperationStatus status)
  {
    memAccGenContext.addMessage(status);
  }  
  public void setWriteRetrySupport()
  {
    globalWriteRetrySupport = true;
  }   
  public void setEraseRetrySupport()
  {
    globalEraseRetrySupport = true;
  }   
  public boolean getWriteRetrySupport()
  {
    return globalWriteRetrySupport;
  }   
  public boolean getEraseRetrySupport()
  { 
    return globalEraseRetrySupport;
  } 
  public String getMemDeviceHeaderFiles()
  {
    StringBuilder retVal = new StringBuilder();
    List<String> headerfilesList = new ArrayList<String>();
    for(MemAccMemDevice currMemDevice : memDrvList)
    {
      String headerFileStr = currMemDevice.getDrvHeaderFileName();
      if(!headerFileStr.isEmpty() && ! headerfilesList.contains(headerFileStr))
      {
        retVal.append("#include \""+headerFileStr+".h\" /* "+headerFileStr+" Header File */"+MemAccConstants.NL);
        headerfilesList.add(headerFileStr);
      }
    }
    return retVal.toString();    
  }
  /**
   * Concatenates each area's compare-buffer text in sorted area order, with no separator added
   * here.
   */
  public String getAddressAreasCompareBuffers()
  {
    StringBuilder retVal = new StringBuilder();
    for(MemAccAddressArea currAddressArea : addressAreaList)
    {
      retVal.append(currAddressArea.getAddressAreaCompareBuffer());
    }    
    return retVal.toString();    
  }
  /**
   * The index is not reset per device, so IDs are numbered across all devices in memDrvList order.
   * For example, two IDs on the first device become 0 and 1, and the next device's first ID
   * becomes 2. Each define is guarded against earlier definitions.
   */
  public String getHwIDsMacros()
  {
    StringBuilder retVal = new StringBuilder();
    int index = 0;    
    for(MemAccMemDevice currMemDevice : memDrvList)
    {
      retVal.append(MemAccConstants.NL + "/* The Hardware IDs of " + currMemDevice.getMemSymbolicName() + " . */");
      for(String hwIdName : currMemDevice.getAllHwIdNames())
      {
        retVal.append(MemAccConstants.NL + "#if (defined " + hwIdName + ")" + MemAccConstants.NL + 
                      "#error " + hwIdName + " already defined" + MemAccConstants.NL + "#endif" + MemAccConstants.NL);
        retVal.append("#define " + hwIdName + "    (MemAcc_HwIdType)"+ index + MemAccConstants.NL);
        index++;
      }
    }
    return retVal.toString();
  }    
  /**
   * Address and length share one base type: uint64 when MemAccGeneral reports 64-bit support,
   * otherwise uint32. The MEM_JOB_* result values 0 to 3 are only defined when no device set Mem
   * driver support, so the flag must be final before this is called.
   */
  public String getMemAccGeneratedTypes()
  {
	StringBuilder retVal = new StringBuilder();
	String baseType;
	if(memAccGeneral.get64BitSupport())
	  baseType = "uint64";
	else
	  baseType = "uint32";	
	retVal.append("/** \\brief Logical memory address type. */" + MemAccConstants.NL);
	retVal.append("typedef " + baseType +" MemAcc_AddressType;" + MemAccConstants.NL);
	retVal.append("/** \\brief Job length type. */" + MemAccConstants.NL);
	retVal.append("typedef " + baseType +" MemAcc_LengthType;" + MemAccConstants.NL);	
	retVal.append("/** \\brief re-definition of job result types in case new Mem device is not used */" + MemAccConstants.NL);
	retVal.append("typedef uint8 MemAcc_Mem_JobResultType;" + MemAccConstants.NL);
	if(!globalMemDrvSupport)
	{
      retVal.append("/** \\brief Job Ok redefinition. */" + MemAccConstants.NL);
	  retVal.append("#define  MEM_JOB_OK 0U" + MemAccConstants.NL);
      retVal.append("/** \\brief Job pending redefinition. */" + MemAccConstants.NL);
	  retVal.append("#define  MEM_JOB_PENDING 1U" + MemAccConstants.NL);
      retVal.append("/** \\brief Job failed redefinition. */" + MemAccConstants.NL);
	  retVal.append("#define  MEM_JOB_FAILED 2U" + MemAccConstants.NL);
      retVal.append("/** \\brief Job inconsistent redefinition. */" + MemAccConstants.NL);
	  retVal.append("#define  MEM_INCONSISTENT 3U" + MemAccConstants.NL);	  
	}
	return retVal.toString();
  }  
}
