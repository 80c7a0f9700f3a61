/*
 * Builds one memory address area from its configuration context. It reads the id, priority, buffer
 * alignment and an optional end-notification name, then builds a sub-area for each child
 * configuration, adding up their lengths and checking that their logical addresses follow on
 * without gaps. The sub-areas get the same device list and config object, so building an area can
 * add devices to that list and raise feature flags on the config. After construction, the string
 * getters emit C source: a compare buffer sized by the largest read size, the sub-area array, this
 * area's initializer entry and its id macro. Areas sort by ascending id.
 */
package eb.tresos.memacc.dataextract;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.tresos.memacc.generated.operationstatus.MemAccGenerationOperationStatus;

import java.util.ArrayList;
import java.util.List;

public class MemAccAddressArea
    implements Comparable<MemAccAddressArea>
{
    /**
     * Kept when the notification name is absent, null or blank, and then emitted as the status
     * callback.
     */
    private String                    addressAreaCallBack       = "NULL_PTR";
    private String                    addressAreaSymbolicName;
    private List<MemAccAddressSubArea> subAreasList;
    private List<MemAccMemDevice>      memDrvList;
    private MemAccConfig              memAccConfig;
    private int                        addressAreaId;
    private int                        addressAreaLength;
    private int                        addressAreaJobPrio;
    private int                        addressAreaLogicalStart;
    private int                        bufferAlignmentVal;

    public MemAccAddressArea(
                              DCtxt addressArea,
                              List<MemAccMemDevice> memDrvList,
                              MemAccConfig memAccConfig )
    {
        this.addressAreaSymbolicName = addressArea.getName();
        this.addressAreaId = ( int )addressArea.var.getInt( "MemAccAddressAreaId" );
        this.addressAreaJobPrio = ( int )addressArea.var.getInt( "MemAccAddressAreaPriority" );
        this.bufferAlignmentVal = ( int )addressArea.var.getInt( "MemAccBufferAlignmentValue" );

        // The name is trimmed and given a leading "&" so it emits as a function address, e.g. "
        // MyCb " becomes "&MyCb" while "&MyCb" is kept unchanged.
        String callBack = addressArea.var.getString( "MemAccJobEndNotificationName" );
        if( callBack != null )
        {
            callBack = callBack.trim();
            if( ! callBack.isEmpty() )
            {
                if( ! callBack.startsWith( "&" ) )
                {
                    this.addressAreaCallBack = "&" + callBack;
                }
                else
                {
                    this.addressAreaCallBack = callBack;
                }
            }
        }

        // These fields must be set before extractSubAreasInfo runs, because each sub-area is built
        // from memDrvList and memAccConfig.
        this.memDrvList = memDrvList;
        this.memAccConfig = memAccConfig;
        this.subAreasList = new ArrayList<MemAccAddressSubArea>();

        this.extractSubAreasInfo( addressArea );
    }

    /**
     * Walks the children in configuration order and totals their lengths into addressAreaLength.
     * nextLogicalAdd tracks where the next sub-area should start if the addresses are contiguous.
     */
    private void extractSubAreasInfo( DCtxt addressArea )
    {
        int nextLogicalAdd = 0;
        int currSubAreaLogicalStart = 0;
        int currSubAreaLength = 0;
        List<DCtxt> subAreaDCtxtList = addressArea.getChildren( "MemAccSubAddressAreaConfiguration" );

        this.addressAreaLength = 0;
        for( DCtxt currentSubArea : subAreaDCtxtList )
        {
            MemAccAddressSubArea subArea = new MemAccAddressSubArea( currentSubArea,
                                                                   this.memDrvList,
                                                                   this.memAccConfig,
                                                                   this.addressAreaSymbolicName );

            currSubAreaLength = subArea.getSubAreaLength();
            this.addressAreaLength += currSubAreaLength;

            currSubAreaLogicalStart = subArea.getSubAreaLogicalStart();

            // The first sub-area sets the expected address, so it can never raise the contiguity
            // warning.
            if( this.subAreasList.isEmpty() )
            {
                nextLogicalAdd = currSubAreaLogicalStart;
            }
            // Catches both gaps and overlaps. For example, a first sub-area at 0x0000 with length
            // 0x1000 expects the next at 0x1000, so one starting at 0x2000 raises the warning.
            if( currSubAreaLogicalStart != nextLogicalAdd )
            {
                /* Produce warning: subarea addresses are not contiguous in AddressArea <name> */
                this.memAccConfig.addGenMessage( MemAccGenerationOperationStatus
                                  .CONFIGURED_ADDRESSES_ARE_NOT_CONTIGUOUS( this.addressAreaSymbolicName,
                                                                              subArea.getSubAreaSymbolicName() ) );
                // Resynchronises on the actual start so that only the break itself is reported,
                // not every sub-area after it.
                nextLogicalAdd = currSubAreaLogicalStart;
            }
            this.subAreasList.add( subArea );
            nextLogicalAdd += currSubAreaLength;
        }

        // Takes the first sub-area's start in configuration order, not the smallest one, and needs
        // at least one sub-area because get(0) on an empty list throws IndexOutOfBoundsException.
        this.addressAreaLogicalStart = this.subAreasList.get( 0 ).getSubAreaLogicalStart();
    }

    /**
     * Sizes the buffer to the largest maximum read size among the sub-areas' sector batches, e.g.
     * read sizes 256 and 512 give _Cmp_Buffer[512].
     */
    public String getAddressAreaCompareBuffer()
    {
        StringBuilder retVal = new StringBuilder();

        int maxReadSize = 0;
        int currSubAreaMaxRead = 0;
        for( MemAccAddressSubArea currSubArea : this.subAreasList )
        {
            currSubAreaMaxRead = currSubArea.getSubAreaSectorBatch().getMaxReadSize();
            maxReadSize = ( currSubAreaMaxRead > maxReadSize ) ? currSubAreaMaxRead : maxReadSize;
        }

        retVal.append( "/* " + this.addressAreaSymbolicName + " compare buffer */" + MemAccConstants.NL );
        retVal.append( "STATIC VAR(MemAcc_DataType, AUTOMATIC) " + this.addressAreaSymbolicName
                       + "_Cmp_Buffer[" + maxReadSize + "];" + MemAccConstants.NL );

        return retVal.toString();
    }

    /**
     * Emits this area's initializer row. It points at the _SubAreas and _Cmp_Buffer arrays that
     * getSubareasArray and getAddressAreaCompareBuffer define.
     */
    public String getAddressAreaInfo()
    {
        StringBuilder retVal = new StringBuilder();

        retVal.append(
                MemAccConstants.NL
                    + "    " + "/* " + this.addressAreaSymbolicName + " related information */"
                    + MemAccConstants.NL );

        retVal.append(
                "    " + "{" + MemAccConstants.NL
                    + "    " + "    " + "&" + this.addressAreaSymbolicName + "_SubAreas[0] ,/* " + this.addressAreaSymbolicName + " sub areas pointer */"
                    + MemAccConstants.NL );

        // The compare buffer pointer is present only when compare API support is on, so the set of
        // emitted fields depends on that global flag.
        if( memAccConfig.getMemAccGeneralConfig().getCompareApiSupport() )
        {
            retVal.append(
                    "        " + "&" + this.addressAreaSymbolicName
                        + "_Cmp_Buffer[0] ,/* Compare buffer pointer */"
                        + MemAccConstants.NL );
        }

        retVal.append(
                "        " + this.addressAreaCallBack + " ,/* Status callback */"
                    + MemAccConstants.NL );

        // Eight uppercase hex digits, e.g. 4096 becomes 0x00001000.
        retVal.append(
                "        " + String.format( "0x%08X", this.addressAreaLogicalStart ) + " ,/* Logical start address */"
                    + MemAccConstants.NL );

        retVal.append(
                "        " + this.addressAreaLength + "U ,/* Length */"
                    + MemAccConstants.NL );

        // Refers to the symbol defined by getAddressAreaIdMacro rather than to the numeric id.
        retVal.append(
                "        " + "MemAccConf_" + "MemAccAddressAreaConfiguration" + "_" + this.addressAreaSymbolicName + " ,/* Address area ID */"
                    + MemAccConstants.NL );

        retVal.append(
                "        " + this.addressAreaJobPrio + "U ,/* Job priority */"
                    + MemAccConstants.NL );

        retVal.append(
                "        " + this.bufferAlignmentVal + "U ,/* Buffer alignment value */"
                    + MemAccConstants.NL );

        // The last field has no trailing comma before the closing brace.
        retVal.append(
                "        " + this.subAreasList.size() + "U /* Number of subareas */"
                    + MemAccConstants.NL );

        retVal.append(
                "    }," + MemAccConstants.NL );

        return retVal.toString();
    }

    /**
     * The array length is the sub-area count, and each element comes from that sub-area's
     * getSubAreaInfo, in configuration order.
     */
    public String getSubareasArray()
    {
        StringBuilder retVal = new StringBuilder();

        retVal.append(
                "/* " + this.addressAreaSymbolicName + " address sub areas */" + MemAccConstants.NL );

        retVal.append(
                "STATIC CONST(MemAcc_AddressSubAreaType, AUTOMATIC) " + this.addressAreaSymbolicName + "_SubAreas[" + this.subAreasList.size() + "]="
                    + MemAccConstants.NL
                    + "{" );

        for( MemAccAddressSubArea currSubArea : this.subAreasList )
        {
            retVal.append( currSubArea.getSubAreaInfo() );
        }

        retVal.append(
                "};" );

        return retVal.toString();
    }

    public String getAddressAreaIdMacro()
    {
        StringBuilder retVal = new StringBuilder();

        // The guard makes the C build stop with #error if another definition of the same symbol
        // already exists.
        retVal.append(
                MemAccConstants.NL
                    + "#if (defined " + "MemAccConf_" + "MemAccAddressAreaConfiguration" + "_" + this.addressAreaSymbolicName + ")" + MemAccConstants.NL
                    + "#error " + "MemAccConf_" + "MemAccAddressAreaConfiguration" + "_" + this.addressAreaSymbolicName + " already defined" + MemAccConstants.NL
                    + "#endif" + MemAccConstants.NL );

        retVal.append(
                "/** \\brief The symbolic name for AddressAreaId of " + this.addressAreaSymbolicName + ". */" + MemAccConstants.NL );

        retVal.append(
                "#define " + "MemAccConf_" + "MemAccAddressAreaConfiguration" + "_" + this.addressAreaSymbolicName + "   "
                    + this.addressAreaId + "U" + MemAccConstants.NL );

        return retVal.toString();
    }

    @Override
    public int compareTo( MemAccAddressArea compareAddressArea )
    {
        // Orders areas by ascending id through the sign of the difference, e.g. ids 3 and 5 give
        // -2.
        return addressAreaId - compareAddressArea.addressAreaId;
    }
}
