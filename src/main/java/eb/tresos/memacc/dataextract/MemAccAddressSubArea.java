/*
 * Reads one sub-area: its logical start, sector count and offset, retry and burst options, driver
 * invocation type and driver name prefix. Each option that is used raises a flag on the shared
 * config, and those flags later decide which fields every sub-area row contains, so all sub-areas
 * should be constructed before any getSubAreaInfo call to keep the rows the same shape. The
 * constructor resolves the sector batch through a reference chosen by invocation type. It then
 * finds or creates the memory device for the prefix in the shared list and registers the batch
 * with it to get an index. Finally it derives the physical start and the length from the batch's
 * sector size.
 */
package eb.tresos.memacc.dataextract;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.tresos.memacc.generated.operationstatus.MemAccGenerationOperationStatus;

import java.util.List;

public class MemAccAddressSubArea
{
    private String               subAreaSymbolicName;
    private String               subAreaMemSectorName;
    private String               drvInvocationType;
    private String               drvNamePrefix;
    private int                   subAreaLogicalStart;
    private int                   subAreaLength;
    private int                   subAreaPhysicalStart;
    private int                   memSectorBatchIndex;
    private int                   numOfSectors;
    private int                   memInstanceId;
    private int                   sectorOffset;
    /**
     * The retry counts stay 0 when the optional parameters are not configured.
     */
    private int                   numOfEraseRetries         = 0;
    private int                   numOfWriteRetries         = 0;
    private boolean              eraseBurstSupport         = false;
    private boolean              readBurstSupport          = false;
    private boolean              writeBurstSupport         = false;
    private boolean              variableWriteSupport      = false;
    private MemAccConfig         memAccConfig;
    private DCtxt                sectorBatchRef;
    private MemAccSectorBatch subAreaSectorBatch;
    private MemAccMemDevice      subareaMemDevice          = null;

    public MemAccAddressSubArea(
                                 DCtxt addressSubArea,
                                 List<MemAccMemDevice> memDrvList,
                                 MemAccConfig memAccConfig,
                                 String addressAreaSymbolicName )
    {
        this.memAccConfig = memAccConfig;
        this.subAreaSymbolicName = addressSubArea.getName();
        this.subAreaLogicalStart = ( int )addressSubArea.var.getInt( "MemAccLogicalStartAddress" );
        this.numOfSectors = ( int )addressSubArea.var.getInt( "MemAccNumberOfSectors" );
        this.sectorOffset = ( int )addressSubArea.var.getInt( "MemAccSectorOffset" );
        this.eraseBurstSupport = addressSubArea.var.getBool( "MemAccUseEraseBurst" );
        this.readBurstSupport = addressSubArea.var.getBool( "MemAccUseReadBurst" );
        this.writeBurstSupport = addressSubArea.var.getBool( "MemAccUseWriteBurst" );
        this.variableWriteSupport = addressSubArea.var.getBool( "MemAccUseVariableWrite" );
        // The invocation type string selects the legacy path wherever it equals "DIRECT_LEGACY",
        // both here and in getSubAreaInfo.
        this.drvInvocationType = addressSubArea.var.getValue( "MemAccMemInvocation" );
        this.drvNamePrefix = addressSubArea.var.getValue( "MemAccMemNamePrefix" );
        // Both retry parameters are optional, so they are read only when they exist.
        if( addressSubArea.var.isExisting( "MemAccNumberOfEraseRetries" ) )
        {
            this.numOfEraseRetries = ( int )addressSubArea.var.getInt( "MemAccNumberOfEraseRetries" );
        }
        if( addressSubArea.var.isExisting( "MemAccNumberOfWriteRetries" ) )
        {
            this.numOfWriteRetries = ( int )addressSubArea.var.getInt( "MemAccNumberOfWriteRetries" );
        }

        // The flags are only raised here and never lowered, so one sub-area with a nonzero count
        // or an enabled option turns on the matching field in every sub-area's row.
        if( this.numOfWriteRetries > 0 )
        {
            memAccConfig.setWriteRetrySupport();
        }
        if( this.numOfEraseRetries > 0 )
        {
            memAccConfig.setEraseRetrySupport();
        }
        if( this.eraseBurstSupport )
        {
            memAccConfig.setEraseBurstSupport();
        }
        if( this.readBurstSupport )
        {
            memAccConfig.setReadBurstSupport();
        }
        if( this.writeBurstSupport )
        {
            memAccConfig.setWriteBurstSupport();
        }
        if( this.variableWriteSupport )
        {
            memAccConfig.setVariableWriteSupport();
        }

        // Legacy drivers reference their batch through MemAccFlsEepSectorBatchRef and all others
        // through MemAccSectorBatchRef. extractSectorBatchInfo branches the same way, so the
        // reference and the batch class always match.
        if( this.drvInvocationType.equals( "DIRECT_LEGACY" ) )
        {
            this.sectorBatchRef = addressSubArea.ref.getRef( "MemAccFlsEepSectorBatchRef" );
        }
        else
        {
            this.sectorBatchRef = addressSubArea.ref.getRef( "MemAccSectorBatchRef" );
        }

        this.subAreaSectorBatch = extractSectorBatchInfo( this.sectorBatchRef );
        // The instance id is later turned into a hardware identifier name by the device.
        this.memInstanceId = this.subAreaSectorBatch.getInstanceId();

        // Devices are matched by name prefix against the list shared by all areas, and the first
        // match wins.
        this.subareaMemDevice = findMemDeviceByName( memDrvList, this.drvNamePrefix );
        if( this.subareaMemDevice != null )
        {
            // A device already registered with another invocation type only produces a warning.
            // The existing device is still used.
            if( ! this.subareaMemDevice.getDrvInvocationType().equals( this.drvInvocationType ) )
            {
                /* Produce warning: Memory drv <Device name> invocation type is not consistent in configuration of AddressArea <name> */
                this.memAccConfig.addGenMessage( MemAccGenerationOperationStatus.INVOCATION_TYPE_NOT_CONSISTENT( this.drvInvocationType, addressAreaSymbolicName, subAreaSymbolicName, this.drvNamePrefix ) );
            }
        }
        else
        {
            // The new device goes into the shared list, so later sub-areas with the same prefix
            // reuse it.
            this.subareaMemDevice = new MemAccMemDevice( this.memAccConfig, this.drvNamePrefix, this.drvInvocationType );
            memDrvList.add( this.subareaMemDevice );
        }

        // The returned index becomes the [index] of the sector batch pointer that getSubAreaInfo
        // emits.
        this.memSectorBatchIndex = this.subareaMemDevice.addSectorBatch( this.subAreaSectorBatch );

        // For example, batch start 0x1000, sector size 0x100 and offset 2 give physical start
        // 0x1200. Four sectors then give a length of 0x400 (1024), computed in int arithmetic.
        this.subAreaPhysicalStart = this.subAreaSectorBatch.getStartAddress()
                + ( this.sectorOffset * this.subAreaSectorBatch.getSectorSize() );
        this.subAreaLength = this.numOfSectors * this.subAreaSectorBatch.getSectorSize();

        this.subAreaMemSectorName = this.subAreaSectorBatch.getSectorBatchSymbolicName();
    }

    /**
     * Emits one sub-area initializer row. The optional fields appear according to the global
     * config flags, but their values come from this sub-area's own settings.
     */
    public String getSubAreaInfo()
    {
        StringBuilder retVal = new StringBuilder();

        retVal.append(
                MemAccConstants.NL
                    + "    " + "/* " + this.subAreaSymbolicName + " related information */"
                    + MemAccConstants.NL );

        retVal.append(
                MemAccConstants.NL
                    + "    " + "{" + MemAccConstants.NL
                    + "    " + "    " + String.format( "0x%08X", this.subAreaPhysicalStart ) + " ,/* Physical start address */"
                    + MemAccConstants.NL );

        retVal.append(
                "        " + String.format( "0x%08X", this.subAreaLogicalStart ) + " ,/* Logical start address */"
                    + MemAccConstants.NL );

        retVal.append(
                "        " + this.subAreaLength + "U,/* Length */"
                    + MemAccConstants.NL );

        retVal.append(
                "        " + this.subareaMemDevice.getHwIdNameForInstanceId( this.memInstanceId ) + " , /* " + this.drvNamePrefix + " Hardware identifier */"
                    + MemAccConstants.NL );

        // Legacy rows point into MemAcc_<prefix>_SectorBatches, while other rows also include the
        // batch's instance name in the array symbol.
        if( this.drvInvocationType.equals( "DIRECT_LEGACY" ) )
        {
            retVal.append(
                    "        " + "&MemAcc_" + this.drvNamePrefix + "_SectorBatches" + "[" + this.memSectorBatchIndex + "], /* " + this.subAreaMemSectorName + " */"
                            + MemAccConstants.NL );
        }
        else
        {
            retVal.append(
                    "        " + "&MemAcc_" + this.drvNamePrefix + "_" + this.subAreaSectorBatch.getInstanceSymbolicName() + "_SectorBatches" + "[" + this.memSectorBatchIndex + "], /* " + this.subAreaMemSectorName + " */"
                        + MemAccConstants.NL );
        }

        // When any sub-area uses retries, this emits the count here even if it is 0.
        if( this.memAccConfig.getEraseRetrySupport() )
        {
            retVal.append(
                    "        " + this.numOfEraseRetries + "U, /* Erase retries */"
                        + MemAccConstants.NL );
        }

        if( this.memAccConfig.getWriteRetrySupport() )
        {
            retVal.append(
                    "        " + this.numOfWriteRetries + "U, /* Write retries */"
                        + MemAccConstants.NL );
        }

        if( this.memAccConfig.getEraseBurstSupport() )
        {
            retVal.append(
                    "        " + ( this.eraseBurstSupport ? "TRUE" : "FALSE" ) + ", /* Erase burst support is " + ( this.eraseBurstSupport ? "enabled" : "disabled" ) + " */"
                        + MemAccConstants.NL );
        }

        if( this.memAccConfig.getReadBurstSupport() )
        {
            retVal.append(
                    "        " + ( this.readBurstSupport ? "TRUE" : "FALSE" ) + ", /* Read burst support is " + ( this.readBurstSupport ? "enabled" : "disabled" ) + " */"
                        + MemAccConstants.NL );
        }

        if( this.memAccConfig.getWriteBurstSupport() )
        {
            retVal.append(
                    "        " + ( this.writeBurstSupport ? "TRUE" : "FALSE" ) + ", /* Write burst support is " + ( this.writeBurstSupport ? "enabled" : "disabled" ) + " */"
                        + MemAccConstants.NL );
        }

        // Variable write is the last optional field, emitted without a separating comma before its
        // comment.
        if( this.memAccConfig.getVariableWriteSupport() )
        {
            retVal.append(
                    "        " + ( this.variableWriteSupport ? "TRUE" : "FALSE" ) + "/* Variable Write support is " + ( this.variableWriteSupport ? "enabled" : "disabled" ) + " */"
                        + MemAccConstants.NL );
        }
        retVal.append(
                "    }," + MemAccConstants.NL );

        return retVal.toString();
    }

    /**
     * Linear search by symbolic name that returns null when no device matches.
     */
    private MemAccMemDevice findMemDeviceByName( List<MemAccMemDevice> memDrvList, String drvName )
    {
        MemAccMemDevice memDevice = null;

        for( MemAccMemDevice currMemDevice : memDrvList )
        {
            if( drvName.equals( currMemDevice.getMemSymbolicName() ) )
            {
                memDevice = currMemDevice;
                break;
            }
        }

        return memDevice;
    }

    /**
     * Builds an FlsEepSectorBatch for DIRECT_LEGACY and a MemSectorBatch otherwise, passing this
     * sub-area along with the referenced context.
     */
    private MemAccSectorBatch extractSectorBatchInfo( DCtxt sectorBatchDCtxt )
    {
        MemAccSectorBatch sectorBatch;

        if( this.drvInvocationType.equals( "DIRECT_LEGACY" ) )
        {
            sectorBatch = new FlsEepSectorBatch( this.memAccConfig, this, sectorBatchDCtxt );
        }
        else
        {
            sectorBatch = new MemSectorBatch( this.memAccConfig, this, sectorBatchDCtxt );
        }

        return sectorBatch;
    }

    public int getSubAreaLength()
    {
        return subAreaLength;
    }

    public int getSubAreaLogicalStart()
    {
        return subAreaLogicalStart;
    }

    public boolean getReadBurstSupport()
    {
        return readBurstSupport;
    }

    public boolean getWriteBurstSupport()
    {
        return writeBurstSupport;
    }

    public boolean getEraseBurstSupport()
    {
        return eraseBurstSupport;
    }

    public String getSubAreaSymbolicName()
    {
        return subAreaSymbolicName;
    }

    public MemAccSectorBatch getSubAreaSectorBatch()
    {
        return subAreaSectorBatch;
    }
}
