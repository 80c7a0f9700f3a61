/*
 * Checks MemAccConfig's rendered C text against small projects written to a temporary file. Each
 * test builds address areas with the helpers, adds the fixed DRIVERS tree, constructs MemAccConfig
 * as the generator does and keeps the context's message list. The assertions search for exact
 * substrings, so spacing, line ends and comment text are part of what they check.
 */
package eb.tresos.memacc.dataextract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memacc.generators.MemAccGenContext;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MemAccConfigTest
{
  /**
   * I0_B0 and I1_B0 share the batch name B0 and differ only by their instance.
   */
  private static final String I0_B0 = "/Mem_A/MemInstance/I0/MemSectorBatch/B0";
  private static final String I0_B1 = "/Mem_A/MemInstance/I0/MemSectorBatch/B1";
  private static final String I1_B0 = "/Mem_A/MemInstance/I1/MemSectorBatch/B0";
  private static final String FLS = "/Fls/S0";
  /** A Mem driver with two instances (only B0 of I0 has burst settings) and a legacy Fls sector. */
  private static final String DRIVERS = "<ctr module='Mem' name='Mem_A'><ctr name='MemInstance'><ctr name='I0'>"
      + var("MemInstanceId", "0") + "<ctr name='MemSectorBatch'>"
      + batch("B0", "0x8000", "<ctr name='MemBurstSettings'>" + var("MemReadBurstSize", "64")
              + var("MemWritePageBurstSize", "128") + var("MemEraseBurstSize", "0x2000") + "</ctr>")
      + batch("B1", "0x20000", "") + "</ctr></ctr><ctr name='I1'>" + var("MemInstanceId", "1")
      + "<ctr name='MemSectorBatch'>" + batch("B0", "0x0", "") + "</ctr></ctr></ctr></ctr>"
      + "<ctr module='Fls' name='Fls'><ctr name='S0'>" + var("FlsSectorStartaddress", "0x100") + var("FlsSectorSize", "0x400")
      + var("FlsNumberOfSectors", "8") + var("FlsPageSize", "4") + "</ctr></ctr>";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Set by config, so each test reads the messages of the project it built last.
   */
  private List<APIOperationStatus> messages;

  private static String var(String name, String value)
  {
    return "<var name='" + name + "' value='" + value + "'/>";
  }

  private static String batch(String name, String start, String burstSettings)
  {
    // Every batch has erase sectors of 0x1000, 16 sectors, read pages of 2 and write pages of 8;
    // only the start and the optional burst settings vary.
    return "<ctr name='" + name + "'>" + var("MemStartAddress", start) + var("MemEraseSectorSize", "0x1000")
        + var("MemNumberOfSectors", "16") + var("MemReadPageSize", "2") + var("MemWritePageSize", "8") + burstSettings + "</ctr>";
  }

  private static String area(String name, int id, String... subAreas)
  {
    return "<ctr name='" + name + "'>" + var("MemAccAddressAreaId", "" + id) + var("MemAccAddressAreaPriority", "0")
        + var("MemAccBufferAlignmentValue", "1") + "<ctr name='MemAccSubAddressAreaConfiguration'>" + String.join("", subAreas)
        + "</ctr></ctr>";
  }

  /** A sub area of 4 sectors of the batch at target; flags are the switches it turns on. */
  private static String subArea(String name, String logicalStart, int offset, String invocation, String prefix, String target,
                                String... flags)
  {
    // A legacy sub area points at its Fls sector through a different reference parameter than the
    // other invocation types.
    StringBuilder xml = new StringBuilder("<ctr name='" + name + "'>" + var("MemAccLogicalStartAddress", logicalStart)
        + var("MemAccNumberOfSectors", "4") + var("MemAccSectorOffset", "" + offset) + var("MemAccMemInvocation", invocation)
        + var("MemAccMemNamePrefix", prefix)
        + var(invocation.equals("DIRECT_LEGACY") ? "MemAccFlsEepSectorBatchRef" : "MemAccSectorBatchRef", target));
    for(String flag : flags)
    {
      xml.append(var(flag, "true"));
    }
    return xml + "</ctr>";
  }

  /** MemAccConfig as the generator makes it, on a project of these address areas and DRIVERS. */
  private MemAccConfig config(boolean support64Bit, String... areas) throws Exception
  {
    File project = folder.newFile();
    Files.writeString(project.toPath(), "<configuration><ctr module='MemAcc' name='MemAcc'><ctr name='MemAccGeneral'>"
        + var("MemAcc64BitSupport", "" + support64Bit) + "</ctr><ctr name='MemAccUserHeader'/>"
        + "<ctr name='MemAccAddressAreaConfiguration'>" + String.join("", areas) + "</ctr></ctr>" + DRIVERS + "</configuration>");
    MemAccGenContext context = new MemAccGenContext(new CodeGeneratorContext(project));
    // The invocation type warning is already recorded once construction returns, as the prefix
    // test checks without calling any getter.
    MemAccConfig config = new MemAccConfig(context);
    messages = context.getMessages();
    return config;
  }

  @Test
  public void addressAreasAreSortedByIdWithPhysicalAddressesAndAGapIsWarnedOnce() throws Exception
  {
    MemAccConfig config = config(false, area("Late", 7, subArea("L1", "0x0", 0, "DIRECT_LEGACY", "Fls", FLS)),
                                 area("Early", 3, subArea("E1", "0x0", 2, "DIRECT_STATIC", "Mem_A", I0_B0, "MemAccUseReadBurst"),
                                      subArea("E2", "0x5000", 0, "DIRECT_STATIC", "Mem_A", I0_B0),
                                      subArea("E3", "0x9000", 0, "DIRECT_STATIC", "Mem_A", I0_B0)));
    String areas = config.getAddressAreasInfo();
    assertTrue(areas.indexOf("Early related") < areas.indexOf("Late related"));
    // E1: batch start 0x8000 plus offset 2 times sector size 0x1000; 4 sectors of 0x1000
    assertTrue(config.getSubAreasInfo().contains("0x0000A000 ,/* Physical start address */\n        0x00000000 ,"
                                                 + "/* Logical start address */\n        16384U,"));
    // E1 covers logical 0x0 to 0x4000 and E2 starts at 0x5000, leaving a gap; E3 starts at 0x9000,
    // exactly where E2's 4 sectors of 0x1000 end; Late has a single sub area, so there is exactly
    // one warning.
    assertEquals(1, messages.size());
    assertTrue(messages.get(0).toString().startsWith("WARNING: Sub area E2 of address area Early"));
    // E1 reads in bursts of 64, L1 in pages of 4
    assertTrue(config.getAddressAreasCompareBuffers().contains("Early_Cmp_Buffer[64];\n/* Late compare buffer */\n"
                                                               + "STATIC VAR(MemAcc_DataType, AUTOMATIC) Late_Cmp_Buffer[4];"));
  }

  @Test
  public void memDevicesNumberHwIdsAcrossDevicesAndReuseSharedBatches() throws Exception
  {
    // S1 to S4 use two batches of instance I0 and one of I1, S5 uses the Fls sector, and S6
    // reaches I1's batch B0 under another prefix, Mem_D, which is loaded at run time.
    MemAccConfig config = config(false, area("A", 0, subArea("S1", "0x0", 0, "DIRECT_STATIC", "Mem_A", I0_B0),
                                             subArea("S2", "0x4000", 0, "DIRECT_STATIC", "Mem_A", I0_B1),
                                             subArea("S3", "0x8000", 0, "DIRECT_STATIC", "Mem_A", I1_B0),
                                             subArea("S4", "0xC000", 0, "DIRECT_STATIC", "Mem_A", I0_B1),
                                             subArea("S5", "0x10000", 0, "DIRECT_LEGACY", "Fls", FLS),
                                             subArea("S6", "0x11000", 0, "INDIRECT_DYNAMIC", "Mem_D", I1_B0)));
    String hwIds = config.getHwIDsMacros();
    // HW IDs count on across devices in the order of first use: Mem_A's I0 and I1 take 0 and 1,
    // Fls is named by its prefix alone and takes 2, and Mem_D keeps the instance name I1 and takes
    // 3.
    assertTrue(hwIds.contains("#define MemAcc_HwId_Mem_A_I0    (MemAcc_HwIdType)0\n"));
    assertTrue(hwIds.contains("#define MemAcc_HwId_Mem_A_I1    (MemAcc_HwIdType)1\n"));
    assertTrue(hwIds.contains("#define MemAcc_HwId_Fls    (MemAcc_HwIdType)2\n"));
    assertTrue(hwIds.contains("#define MemAcc_HwId_Mem_D_I1    (MemAcc_HwIdType)3\n"));
    assertTrue(config.getGenConfigMacros().contains("#define MEMACC_NB_OF_HW_INSTANCES    4U"));
    String batches = config.getSectorsBatchInfo();
    // I0 holds two batches because S4 reuses B1 rather than adding it again; the Fls sector is the
    // only batch of its single instance.
    assertTrue(batches.contains("MemAcc_Mem_A_I0_SectorBatches[2]=") && batches.contains("MemAcc_Mem_A_I1_SectorBatches[1]=")
               && batches.contains("MemAcc_Fls_SectorBatches[1]="));
    // addSectorBatch returns the index 1 that B1 already has, so S2 and S4 both point at the same
    // array element and the string occurs twice.
    String reused = "&MemAcc_Mem_A_I0_SectorBatches[1], /* B1 */";
    String subAreas = config.getSubAreasInfo();
    assertTrue(subAreas.indexOf(reused) < subAreas.lastIndexOf(reused));
    // Mem_D is loaded at run time: no header and no API table
    assertEquals("#include \"Mem_A.h\" /* Mem_A Header File */\n#include \"Fls.h\" /* Fls Header File */\n",
                 config.getMemDeviceHeaderFiles());
    String apis = config.getMemDrvAPIsInfo();
    // Fls is a legacy driver, so its table uses the Fls/Eep API type; Mem_D gets no table and no
    // mention in this section.
    assertTrue(apis.contains("STATIC CONST(MemAcc_FlsEepApiType, AUTOMATIC) MemAcc_Fls_Api=") && !apis.contains("Mem_D"));
    String devices = config.getMemoryDevicesInfo();
    assertTrue(devices.contains("0U ,/* Instance ID */\n        &MemAcc_Fls_Api ,/* Driver API */\n"));
    // Mem_D's device entry has no API pointer but still points at its own sector batch array,
    // named by prefix and instance.
    assertTrue(devices.contains("NULL_PTR ,/* Driver API, loaded at run time */\n        &MemAcc_Mem_D_I1_SectorBatches[0] ,"));
    assertTrue(config.getGenConfigMacros().contains("#define MEMACC_HANDLING_SUPPORT    STD_ON"));
  }

  @Test
  public void aPrefixUsedWithTwoInvocationTypesIsWarned() throws Exception
  {
    config(false, area("A", 0, subArea("S1", "0x0", 0, "DIRECT_STATIC", "Mem_A", I0_B0),
                       subArea("S2", "0x4000", 0, "INDIRECT_STATIC", "Mem_A", I0_B1)));
    // S2 uses Mem_A with INDIRECT_STATIC after S1 used DIRECT_STATIC; S2 starts at 0x4000, where
    // S1's 4 sectors of 0x1000 end, so this warning is the only message.
    assertEquals(1, messages.size());
    assertTrue(messages.get(0).toString().startsWith("WARNING: Memory driver Mem_A is used with invocation type INDIRECT_STATIC"
                                                     + " by sub area S2 of address area A"));
  }

  @Test
  public void aBurstUsedByOneSubAreaAddsItsSizeToEveryBatch() throws Exception
  {
    // Only S2 asks for write burst, and it uses B1, which has no burst settings.
    MemAccConfig config = config(false, area("A", 0, subArea("S1", "0x0", 0, "DIRECT_STATIC", "Mem_A", I0_B0),
                                             subArea("S2", "0x4000", 0, "DIRECT_STATIC", "Mem_A", I0_B1, "MemAccUseWriteBurst")));
    String macros = config.getGenConfigMacros();
    // The write switch is on because one sub area uses write burst; no sub area reads in bursts,
    // so the read switch stays off.
    assertTrue(macros.contains("MEMACC_WRITE_BURST_SUPPORT    STD_ON") && macros.contains("MEMACC_READ_BURST_SUPPORT    STD_OFF"));
    // B1 has no burst settings: its write page size stands in
    String batches = config.getSectorsBatchInfo();
    // B0 renders its configured write burst of 128, because once the switch is on every batch gets
    // the member, even though no sub area using B0 asks for it.
    assertTrue(batches.contains("8U ,/* Write page size */\n        128U ,/* Write burst size */\n    },"));
    assertTrue(batches.contains("8U ,/* Write page size */\n        8U ,/* Write burst size */\n    },"));
    // with a Mem driver the MEM_JOB_* values come from the driver
    String types = config.getMemAccGeneratedTypes();
    assertTrue(types.contains("typedef uint32 MemAcc_AddressType;") && types.contains("typedef uint32 MemAcc_LengthType;"));
    assertFalse(types.contains("MEM_JOB_OK"));
  }

  @Test
  public void with64BitSupportAndLegacyDriversOnlyBothTypesWidenAndJobResultsAreDefined() throws Exception
  {
    // Only the legacy Fls driver is configured, so the generated types define MEM_JOB_OK
    // themselves instead of leaving the job results to a Mem driver.
    String types = config(true, area("A", 0, subArea("S1", "0x0", 0, "DIRECT_LEGACY", "Fls", FLS))).getMemAccGeneratedTypes();
    assertTrue(types.contains("typedef uint64 MemAcc_AddressType;") && types.contains("typedef uint64 MemAcc_LengthType;"));
    assertTrue(types.contains("#define  MEM_JOB_OK 0U"));
  }
}
