package com.adventnet.nms.tftp;

/** This Class is used for performing operation on UDP datagram packets
 */
 class UdpData 
{
	/**
	 * The udp datagram packet contents will be stored here
	 */
    byte[] bytes; 
    /**
     *This will construct a UdpData object with the specified length
     * @param length The length of the data
     */
    public UdpData(int length) 
    {
      this.bytes = new byte[length];
    }
    /**
     * This will construct a UdpData object from the data present in src 
     * @param src byte array which has to be present in the UDP packet
     */
    public UdpData(byte[] src) 
    {
		// The caller's array is kept, not copied, so later changes to it by the caller show up
		// here.
		this.bytes = src;
    }
	/**
	 * This will construct a UdpData object from the src byte array 
	 * @param src byte array which has to be present in the UDP packet
	 * @param length length of the data present in the specified byte array
	 */    
    public UdpData(byte[] src, int length) 
    {
		this.bytes = new byte[length];
		System.arraycopy(src, 0, this.bytes, 0, length);
    }
    /**
     * This will write the short value at index idx 
     * @param idx the index at which we store the short (out of 2 bytes here)
     * @param s the short value to be stored
     */
    public void put(int idx, short s) 
    {
		// Stored big-endian, high byte first: 0x1234 puts 0x12 at idx and 0x34 at idx + 1.
		this.bytes[idx] = (byte)((s & 0xFF00) >> 8);
		this.bytes[idx + 1] = (byte)(s & 0x00FF);
    }
    /**
     * This will write the String s in idx and length of bytes (length of s) 
     * @param idx the index at which s has to be written in UDP 
     * @param s the String to be written in UDP
     */
    public void put(int idx, String s) 
    { 
		// Uses the platform default charset and writes no terminator; the bytes must fit from idx
		// on.
		byte src[] = s.getBytes();
		System.arraycopy(src, 0, bytes, idx, src.length);
    }
    /**
     * This method will return the String value from the UDP that is specified in idx
     * @param idx index at which String is present in the UDP packet 
     * @param sep The end character of the string we need
     * @return String value at idx up to sep
     */
    public String get(int idx, byte sep) 
    {
		// Bytes are copied to the same offsets, so positions before idx stay zero; trim() strips
		// them, along with any spaces at either end. With no sep found, reading runs to the end.
		byte[] buffer = new byte[bytes.length];
		int i = idx;
		
		while (i < bytes.length) 
		{
			if (bytes[i] == sep) 
			{
			    break;
			}
			buffer[i] = bytes[i++];
		}
		return new String(buffer).trim();
    }	
    /**
     * This method will return the data from idx up to length in terms of byte array 
     * @param idx the index at which we start reading the data
     * @param length the index at which we stop reading the data
     * @return byte array from idx up to length in the UDP packet 
     */
    public byte[] getDataInBytes(int idx, int length) 
    {
		// length is an end index, not a count: idx 4, length 10 gives the 6 bytes at 4..9.
		byte[] bytes = new byte[length - idx];
		for (int i = 0; i < length - idx; i++) 
		{
			bytes[i] = this.bytes[idx + i];
		}
		return bytes;
    }
    // Method Overloading
    /**
     * This method will return the data from idx to bytes.length in terms of byte array 
     * @param idx the index at which we start reading the data
     * @return byte array from idx to the end of the UDP packet 
     */
    public byte[] getDataInBytes(int idx) 
    {
		return this.getDataInBytes(idx, this.bytes.length);
    }
    /**
     * This method will return the data from idx to bytes.length as String 
     * @param idx the index from which we have to read the data  
     * @return String value from idx to bytes.length
     */
    public String getData(int idx) 
    {
		byte[] buffer = new byte[bytes.length - idx];
		for (int i = 0; i < bytes.length - idx; i++) 
		{
			buffer[i] = bytes[idx + i];
		}
		// Unlike get(int, byte), nothing is trimmed here.
		return new String(buffer);
    }
    /**
     * This method will return the short value from the UDP that is specified in idx 
     * @param idx the above variable speficies at which index the short we need present in UDP 
     * @return short value in UDP at idx
     */
    public short get(int idx) 
    {
		// The short cast makes values from 0x8000 up negative: bytes 0xFF 0xFE give -2, where
		// getBlockNo gives 65534.
		return (short) ( ( byteToShort(this.bytes[idx]) << 8) | byteToShort(this.bytes[idx + 1]) );
    }
    /**
     * This method will get the block no if the Opcode is DATA
	 * @param pos - the index at which block_no is present in the UDP
     * @return unsigned 16-bit value stored in the location pos
     */
    public int getBlockNo(int pos) 
    {
		return (byteToShort(bytes[pos]) << 8) | (byteToShort(bytes[pos +1]));
    }
    /**
     * This method will convert byte value to short value 
     * @param b The byte image to be converted to short
     * @return short value of the specified byte
     */
    public static short byteToShort(byte b)
    {
		// Dealing with unsigned byte
		if (b < 0)
		    return (short) ((short) 256 + (short) b);
		// Always 0..255 here: byte -1 becomes 255.
		return (short) b;
    }
}
