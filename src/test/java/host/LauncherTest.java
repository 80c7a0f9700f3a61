/*
 * Runs the command line launcher end to end with System.out captured. generate must write both C
 * files with each name defined before its use. It must also reject a project without a MemAcc
 * configuration with exit code 1 and no output folder. verify must print whether sibling address
 * ranges follow each other without a gap.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Runs the launcher, checks its exit code and returns what it printed. */
  private String launch(int exitCode, String... args) throws Exception
  {
    // System.out is global: the old stream is put back in finally, so a failed assertion does not
    // leave later tests printing into this buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer before it is read.
    System.setOut(new PrintStream(printed, true));
    try
    {
      assertEquals(exitCode, Launcher.run(args));
    }
    finally
    {
      System.setOut(out);
    }
    return printed.toString();
  }

  /**
   * Each search starts at the previous match, so the pieces must occur in the given order; a piece
   * missing after that point fails with its own text.
   */
  private static void assertInOrder(File file, String... pieces) throws Exception
  {
    String text = Files.readString(file.toPath());
    int from = 0;
    for(String piece : pieces)
    {
      from = text.indexOf(piece, from);
      assertTrue(piece + " missing or out of order in " + file, from >= 0);
    }
  }

  private File project(String configurations) throws Exception
  {
    // newFile creates an empty temporary file, which is then overwritten with the given
    // configurations wrapped in a root element.
    File project = folder.newFile();
    Files.writeString(project.toPath(), "<configuration>" + configurations + "</configuration>");
    return project;
  }

  @Test
  public void generateWritesHeaderAndSourceWithEachNameDefinedBeforeItsUse() throws Exception
  {
    File out = folder.newFolder();
    // The sample project has one gap, before RamData in AreaBoot, and that warning is the only
    // line printed; a warning still leaves exit code 0.
    assertEquals("WARNING: Sub area RamData of address area AreaBoot does not start where the sub area before it ends:"
                 + " the logical addresses are not contiguous.\n",
                 launch(0, "generate", "stubs/sample-project.xml", out.getPath()));
    assertInOrder(new File(out, "include/MemAcc_Cfg.h"), "#define MEMACC_CFG_H", "#define MEMACC_LEGACY_DRIVER_SUPPORT    STD_ON",
                  "#define MEMACC_NB_OF_HW_INSTANCES    4U", "#define MEMACC_NB_OF_CONFIGURED_ADDRESSAREAS    2U",
                  "typedef uint32 MemAcc_AddressType;", "MemAccConf_MemAccAddressAreaConfiguration_AreaBoot   0U",
                  "MemAccConf_MemAccAddressAreaConfiguration_AreaNvm   1U", "MemAcc_HwId_Mem_43_EXT_ExtFlash    (MemAcc_HwIdType)0",
                  "MemAcc_HwId_Mem_76_Ram_RamDisk    (MemAcc_HwIdType)3", "extern CONST(MemAcc_AddressAreaCfgType",
                  "extern CONST(MemAcc_MemoryDrvInfoType", "#endif");
    assertInOrder(new File(out, "src/MemAcc_Cfg.c"), "#include \"NvM_Cbk.h\"\n#include \"BswM_MemAcc.h\"\n#include \"Mem_43_EXT.h\"",
                  "MemAcc_Mem_43_EXT_Api=", "MemAcc_Fls_Api=", "MemAcc_Mem_43_EXT_ExtFlash_SectorBatches[1]=",
                  "MemAcc_Mem_76_Ram_RamDisk_SectorBatches[1]=", "AreaBoot_Cmp_Buffer[8]", "AreaNvm_Cmp_Buffer[1024]",
                  "AreaBoot_SubAreas[2]=", "AreaNvm_SubAreas[3]=", "MemAcc_AddressAreas[", "&AreaBoot_SubAreas[0]",
                  "        &BswM_MemAccJobEndNotification ,", "        &NvM_MemAccJobEndNotification ,", "MemAcc_MemoryDevicesInfo[",
                  "&MemAcc_Mem_76_Ram_RamDisk_SectorBatches[0]");
  }

  @Test
  public void generateWithoutMemAccConfigurationReportsAnErrorAndWritesNothing() throws Exception
  {
    // A path inside the temporary root that nothing creates beforehand, so its absence afterwards
    // shows that the generator wrote nothing.
    File out = new File(folder.getRoot(), "out");
    assertEquals("ERROR: No configuration of module MemAcc exists, nothing is generated.\n",
                 launch(1, "generate", project("<ctr module='Fls' name='Fls'/>").getPath(), out.getPath()));
    assertFalse(out.exists());
  }

  @Test
  public void verifyAnswersWhetherTheChildrenFollowEachOtherWithoutAGap() throws Exception
  {
    assertEquals("true\n", launch(0, "verify", "stubs/sample-project.xml", "/MemAcc/VirtualAddressSpace"));
    // Two children of length 0x100 at 0x0 and 0x200: the first ends at 0x100, leaving a gap of
    // 0x100 before the second, so verify prints false.
    String child = "<ctr><var name='LogicalStartAddress' value='%s'/><var name='AdresssSubAreaLength' value='0x100'/></ctr>";
    File gap = project("<ctr module='V' name='V'><ctr name='Space'>" + String.format(child, "0x0") + String.format(child, "0x200") + "</ctr></ctr>");
    assertEquals("false\n", launch(0, "verify", gap.getPath(), "/V/Space"));
  }
}
