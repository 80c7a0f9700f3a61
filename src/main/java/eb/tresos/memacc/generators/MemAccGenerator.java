/*
 * Turns the MemAcc configuration of the host project into two C files. It builds MemAccConfig,
 * which reads the project and records messages on the shared context. It then renders a header and
 * a source from the config's getters and writes both as UTF-8 under the output folder. The
 * messages go back to the host whether or not anything was written.
 */
package eb.tresos.memacc.generators;

import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memacc.dataextract.MemAccConfig;
import eb.tresos.memacc.dataextract.MemAccConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The MemAcc code generator that the host calls: writes include/MemAcc_Cfg.h and src/MemAcc_Cfg.c
 * into the output folder and returns its messages to the host.
 */
public class MemAccGenerator
{
  public List<APIOperationStatus> generate(CodeGeneratorContext context, File outputFolder) throws IOException
  {
    MemAccGenContext memAccGenContext = new MemAccGenContext(context);
    MemAccConfig memAccConfig = new MemAccConfig(memAccGenContext);
    // Without a MemAcc configuration only the error is recorded, and nothing is written.
    if(null != memAccConfig.getMemAccGeneralConfig())
    {
      write(new File(outputFolder, "include/MemAcc_Cfg.h"), getConfigHeader(memAccConfig));
      write(new File(outputFolder, "src/MemAcc_Cfg.c"), getConfigSource(memAccConfig));
    }
    return memAccGenContext.getMessages();
  }

  private String getConfigHeader(MemAccConfig memAccConfig)
  {
    String nl = MemAccConstants.NL;
    // The include guard wraps, in this order, the switches, the generated types, the area ID and
    // HW ID macros and the extern table declarations, which is the order the launcher test checks.
    return "#ifndef MEMACC_CFG_H" + nl + "#define MEMACC_CFG_H" + nl + nl
        + "#include \"Std_Types.h\"" + nl
        + memAccConfig.getGenConfigMacros() + nl
        + memAccConfig.getMemAccGeneratedTypes()
        + memAccConfig.getAddressAreasIdMacros()
        + memAccConfig.getHwIDsMacros() + nl + nl
        + memAccConfig.getAddressAreasDeclaration()
        + memAccConfig.getMemoryDevicesDeclaration() + nl
        + "#endif /* MEMACC_CFG_H */" + nl;
  }

  /** Each name is defined before the tables that refer to it. */
  private String getConfigSource(MemAccConfig memAccConfig)
  {
    String nl = MemAccConstants.NL;
    return "#include \"MemAcc_Cfg.h\"" + nl
        + memAccConfig.getUserHeaders()
        + memAccConfig.getMemDeviceHeaderFiles() + nl
        + memAccConfig.getMemDrvAPIsInfo()
        + memAccConfig.getSectorsBatchInfo()
        + (memAccConfig.getMemAccGeneralConfig().getCompareApiSupport() ? memAccConfig.getAddressAreasCompareBuffers() + nl : "")
        + memAccConfig.getSubAreasInfo()
        + memAccConfig.getAddressAreasInfo() + nl + nl
        + memAccConfig.getMemoryDevicesInfo() + nl;
  }

  private void write(File file, String text) throws IOException
  {
    // Creates include/ or src/ as needed; the boolean result is ignored, so a folder that cannot
    // be made shows up as the IOException of Files.write.
    file.getParentFile().mkdirs();
    // Creates or truncates the file, so each run replaces the earlier output.
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}
