/*
 * Sends DDC/CI requests to a monitor and returns its replies, using the bus address given at
 * construction. Reads go through getVcpData or getCapabilitiesData, then doRead, which hands the
 * request to DDC.readDdcci. Writes go through dowrite to Comm.write. Every request ends with an
 * XOR checksum and is followed by a fixed sleep. Replies are checked only by the opcode at byte 2,
 * with limited retries. The capability string is assembled from several replies by requesting
 * successive offsets.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.ddc.api.DDC;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

public class DdcciCommAdaptor
{  
    /**
     * Pauses passed to ThreadHelper.uninterruptableSleep after each kind of message; saving waits
     * the longest.
     */
    private static final int SLEEP_AFTER_CAPABILITIES_MESSAGE = 50;
    private static final int SLEEP_AFTER_GET_VCP_MESSAGE = 40;
    private static final int SLEEP_AFTER_SET_VCP_MESSAGE = 50;
    private static final int SLEEP_AFTER_SAVE_VCP_MESSAGE = 200;
    private static final int SLEEP_RETRY_VCP_MESSAGE = 40;
    /**
     * Reply buffer size requested from every readDdcci call.
     */
    private static final int REPLY_ARRAY_LENGTH = 128;
    /**
     * Size of the assembled capability buffer; copying throws once 512 bytes have been stored, so
     * at most 511 bytes can come back.
     */
    private static final int CAPABILITIES_STRING_MAX_LENGTH = 512;

    /**
     * Used only by reads; writes go to the Comm without this address.
     */
    private final byte busAddress;
    
    // DDC communication commands. OpCodes and field lengths
	enum OpCommand
	{
		/**
		 * Request opcodes go in byte 1 of each request; the REPLY values are compared with byte 2
		 * of a reply.
		 */
		GET_VCP((byte) 0x01),
		SET_VCP((byte) 0x03),
		SAVE_VCP((byte) 0x0C),
		GET_CAPABILITIES((byte) 0xF3),
		REPLY_VCP((byte) 0x02),
		REPLY_CAPABILITIES((byte) 0xE3),
		;
		private final byte value;

		OpCommand(byte value)
		{
			this.value = value;
		}

		public final byte getValue(){
			return value;
		}
	};

	/**
	 * Total request sizes including the checksum, matching the arrays built below: get 4, set 6,
	 * save 3, capabilities 5.
	 */
	enum VcpArrayLength
	{
		GET_VCP_ARRAY_LENGTH(4),
		SET_VCP_ARRAY_LENGTH(6),
		SAVE_VCP_ARRAY_LENGTH(3),
		GET_CAPABILITIES(5),
		;

		private final int value;

		VcpArrayLength(int value)
		{
			this.value = value;
		}

		public final int getValue(){
			return value;
		}
	};

	/**
	 * Each value is 0x80 ORed with the count of bytes that follow, excluding the checksum; for
	 * example, set sends opcode, code and two data bytes, giving 0x84.
	 */
	enum VcpRequestLength
	{
		GET_VCP_LENGTH((byte)0x82),
		SET_VCP_LENGTH((byte)0x84),
		SAVE_VCP_LENGTH((byte)0x81),
		GET_CAPABILITIES_LENGTH((byte)0x83),
		;

		private final byte value;

		VcpRequestLength(byte value)
		{
			this.value = value;
		}

		public final byte getValue(){
			return value;
		}
	};

    public DdcciCommAdaptor(byte busAddress)
    {
    	this.busAddress = busAddress;
    }

    /**
     * Fetches the capability string in chunks; each reply's data is appended and the next request
     * asks for the offset equal to the bytes copied so far.
     */
    public byte[] getVcpCapabilities(Comm comm) throws ResourceException
    {
        byte[] capabilityString = 
        		new byte[DdcciCommAdaptor.CAPABILITIES_STRING_MAX_LENGTH];
        int capabilities_strlength = 0;
        int i = 0;
        byte offset_high_value = 0;
        byte offset_low_value = 0;
        // Never reset after a good reply, so three bad replies across the whole read end it.
        int tries = 3;
        // Caps the number of good chunks at 100.
        int countdown = 100;
        // repeat at the maximum 100 times
        while (tries > 0)
        {
            // repeat at the maximum 3 times to use a good message
            //  "tries" should affect only the first query
            byte[] mp = getCapabilitiesData(comm,
            					offset_high_value,
            					offset_low_value,
            					DdcciCommAdaptor.REPLY_ARRAY_LENGTH);
            if (mp[2] != OpCommand.REPLY_CAPABILITIES.getValue()) 
            { 
            	// try again
            	ThreadHelper.uninterruptableSleep(SLEEP_RETRY_VCP_MESSAGE);
            	tries--;
            	continue;
            }
            else
            {
                //payload_len = first 7 bits of second byte
                int payload_len = mp[1] & 0x7f;
                // The payload counts the opcode and two offset bytes, so a length of 3 or less
                // carries no string data and marks the end.
                if (payload_len <= 3)
                {
                    //done
                    break;
                }
                //copy over
                for (i = 5; i < (payload_len + 2); i++)
                {
                    // Copies indices 5 through payload_len+1; for example, payload_len 35 copies
                    // indices 5 to 36, which is 32 bytes.
                    capabilityString[capabilities_strlength] = mp[i];
                    capabilities_strlength++;
                    if (capabilities_strlength > 511)
                    {
                        throw new ResourceException("Failed to read ");
                    }
                }
                //increment the offset for the next payload
                offset_high_value = (byte)((capabilities_strlength >> 8) & 0xFF);
                offset_low_value = (byte)(capabilities_strlength & 0xFF);
                countdown--;
                if (countdown < 1)
                {
                	throw new ResourceException("Failed to get capabilities data");
                }
            }
        }
        // Zero here means the loop stopped because the tries ran out, not because an end reply
        // arrived.
        if (tries == 0)
        {
            throw new ResourceException("Failed to get capabilities data");
        }

        // The whole 512-byte array is returned; bytes beyond the copied length stay zero.
        return capabilityString;
    }

    /*
     * Send the set VCP message to the monitor, and save the settings.
     */
    public final void setVcp(Comm comm, int vcpCode, byte[] parameterData) 
    		throws ResourceException
    {
        //checksum = dest addres ^ host address ^ p0 ^ p1 ^ p2 ^ .. p(n-1)
        byte checksum = (byte)(0x6E ^ 0x51 ^ VcpRequestLength.SET_VCP_LENGTH.getValue() ^ OpCommand.SET_VCP.getValue() ^ vcpCode ^ parameterData[0] ^ parameterData[1]);

        // parameterData needs at least two bytes, and only the low 8 bits of vcpCode are sent.
        byte[] mp = { VcpRequestLength.SET_VCP_LENGTH.getValue(),
        			OpCommand.SET_VCP.getValue(), 
        			(byte)vcpCode, 
                    parameterData[0],
                    parameterData[1],
                    checksum};
        dowrite(comm, mp);
        ThreadHelper.uninterruptableSleep(SLEEP_AFTER_SET_VCP_MESSAGE);

        // The save request has no arguments, so its checksum covers only the addresses, the length
        // byte and the opcode.
        checksum = (byte)(0x6E ^ 0x51 ^ VcpRequestLength.SAVE_VCP_LENGTH.getValue() ^
                OpCommand.SAVE_VCP.getValue());
        
        mp = new byte[3];
        mp[0] = VcpRequestLength.SAVE_VCP_LENGTH.getValue();
        mp[1] = OpCommand.SAVE_VCP.getValue();
        mp[2] = checksum;
        dowrite(comm, mp);
        ThreadHelper.uninterruptableSleep(SLEEP_AFTER_SAVE_VCP_MESSAGE);
    }


    /*
     * Get the current VCP value from the monitor.
     */
    public final byte[] getVcp(Comm comm, int vcpCode) throws ResourceException
    {
    	byte[] vcpArray = getVcpArray(comm, vcpCode);
        byte[] value = new byte[2];
        // Bytes 8 and 9 of the reply are taken as the value; getVcpMaximumValue reads bytes 6 and
        // 7 of the same reply.
        value[0] = vcpArray[8];
        value[1] = vcpArray[9];
        return value;
    }
    
    /*
     * Get the maximum VCP value from the monitor.
     */
    public final byte[] getVcpMaximumValue(Comm comm, int vcpCode) throws ResourceException
	{
	byte[] vcpArray = getVcpArray(comm, vcpCode);
		byte[] maximumValue = new byte[2];
		maximumValue[0] = vcpArray[6];
		maximumValue[1] = vcpArray[7];
	
		return maximumValue;
	}

	/*
	 * Reads data until a compatible message is returned.
	 */
	private final byte[] getVcpArray(Comm comm, int vcpCode) throws ResourceException
	{
		// Each reply whose byte 2 is not REPLY_VCP costs one retry, followed by a short sleep.
		int retries = 3;
    	byte[] vcpArray = null;
		while (retries > 0)
		{
			// Repeat at the maximum three times to use a good message.
			// Maybe "retries" should affect only the first query.
			vcpArray = getVcpData(comm, vcpCode);
			if (vcpArray[2] != OpCommand.REPLY_VCP.getValue())
			{
				ThreadHelper.uninterruptableSleep(SLEEP_RETRY_VCP_MESSAGE);
				retries--;
				continue;
			}
			else
			{
				break;
			}
		}
		// A count of zero means three replies in a row had the wrong opcode.
		if (vcpArray == null || retries == 0)
		{
            throw new ResourceException("Failed to get vcp data");
         }
		return vcpArray;
	}

	private byte[] getVcpData(Comm comm, int vcpCode) throws ResourceException
	{
        // Worked example: 0x6E^0x51 is 0x3F, ^0x82 gives 0xBD, ^0x01 gives 0xBC, and vcpCode 0x10
        // makes the checksum 0xAC.
        byte checksum = (byte)(0x6E ^ 0x51 ^ VcpRequestLength.GET_VCP_LENGTH.getValue() ^ OpCommand.GET_VCP.getValue() ^ vcpCode);

       byte[] requestArray = new byte[4];
        requestArray[0] = VcpRequestLength.GET_VCP_LENGTH.getValue();
		requestArray[1] = OpCommand.GET_VCP.getValue();
		requestArray[2] = (byte)vcpCode;
		requestArray[3] = checksum;

		byte[] replyArray = doRead(comm, this.busAddress, requestArray, REPLY_ARRAY_LENGTH);        
		ThreadHelper.uninterruptableSleep(SLEEP_AFTER_GET_VCP_MESSAGE);
		return replyArray;
	}


    /*
     * Helper functions for setVcp and getVcp
     */
    private void dowrite(Comm c, byte[] data) throws ResourceException
    {
    	// A failed write waits before rethrowing, so a caller's next write gets bus time.
    	try {
    		c.write(data);
    	} catch (ResourceException be)
    	{
    		// Let the next write try to place some data on the bus.
    		ThreadHelper.uninterruptableSleep(1000);
    		throw be;
    	}
    }
	
	private byte[] doRead(Comm c, byte busAddress, byte[] data, int bufferLength) 
			throws ResourceException
    {
		// The Comm is checked by Verify.instanceOf before the cast to DDC.
		Verify.instanceOf("comm", c, DDC.class);
		return ((DDC)c).readDdcci(busAddress, data, bufferLength);
    }

    /*
	 * Get the capabilities string to determine which methods to call  to get/set which vcp codes/values
	 */
	private byte[] getCapabilitiesData(Comm c, byte offset_high_value, byte offset_low_value, int length) 
			throws ResourceException
	{
		// Both offset bytes are part of the checksum, so it changes for every chunk.
		byte checksum = (byte)(0x6E ^ 0x51 ^ VcpRequestLength.GET_CAPABILITIES_LENGTH.getValue() ^ OpCommand.GET_CAPABILITIES.getValue() ^
				offset_high_value ^ offset_low_value);
        byte[] mp = {VcpRequestLength.GET_CAPABILITIES_LENGTH.getValue(), 
        			OpCommand.GET_CAPABILITIES.getValue(), 
        			offset_high_value, 
        			offset_low_value, 
        			checksum};
        byte[] replyArray = doRead(c, this.busAddress, mp, length);
        ThreadHelper.uninterruptableSleep(SLEEP_AFTER_CAPABILITIES_MESSAGE); //sleep a while
        return replyArray;
	}

	public final CapabilityProperties getCapabilityProperties(Comm comm, int vcpCode) throws ResourceException
	{
		// Every call reads the full capability string again before parsing it.
		byte[] capabilityString = getVcpCapabilities(comm);
		DdcciCapabilities capabilities = new DdcciCapabilities(capabilityString);
		return capabilities.getCapabilityProperties(vcpCode);
	}
}
