/*
 * Turns styled text into framed printer commands and a PostAuth XML document. addData checks each
 * text against a font style from 1 to 16, maps the style to a font code and an orientation flag,
 * and appends a PrintEntry. All entries must fall on the same side of isFontRotated. encodePackets
 * wraps each entry's lines, prefixes every line with its font code, groups these line packets four
 * at a time and frames each group with wrapCommand. printText Base64-encodes the groups into the
 * XML, and clear empties the entries.
 */
package dalteza;

import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class is used to prepare the printer packets.<br/>
 * Steps for using this class: 1. Create the class 2. Add text using
 * addData(byte fontStyle, String text) method 3. Build the packets by calling
 * buildPackets() method of this class. You will get packets to be transferred
 * using printer reader.
 */
public class PrinterPacketBuilder {
	/**
	 * Gates every log call in this class; it is volatile so a change made on one thread is seen by
	 * threads building packets.
	 */
	public static volatile boolean debugEnabled =  false;
	public static final String TAG = "Printer-v0.2";

	private static final byte PRINT_COMMAND = (byte) 0x8A;
	private static final byte PRINT_PREFIX = (byte) 0xC3;
	private static final byte END_COMMAND = (byte) 0x04;

	public static final String FIRM_WARE_VERSION = "FIRM_WARE_VERSION";
	public static final String GET_SERIAL_NUMBER = "SERIAL_NUMBER";
	public static final String TEXT_PRINT = "TEXT_PRINT";
	public static final String BMP_PRINT = "BMP_PRINT";
	public static final String GREYSCALE_PRINT = "GREYSCALE_PRINT";
	public static final String BARCODE_PRINT = "BARCODE_PRINT";
	public static final String TEST_PRINT = "TEST_PRINT";
	public static final String PAPERFEED = "PAPERFEED";
	public static final String BATTERY_STATUS = "BATTERY_STATUS";
	public static final String IDENTIFY_PERIPHERALS = "IDENTIFY_PERIPHERALS";
	public static final String MAGCARD = "MAGCARD";
	public static final String DIAGNOSTICS = "DIAGNOSTICS";
	public static final String DISCONNECTED = "DISCONNECTED";
	public static final String URI = "in.gov.uidai.rdservice.POSTAUTH";

	
	public static final String DataTAG = "PrinterText";
	public static final String ResponseDataTAG = "PostAuth";

	// Font code and line width flag chosen by the last addData call
	public static byte fontCode_;
	/**
	 * These fields are static, so all instances share them; addData overwrites both for each
	 * in-range style, even when it then rejects the entry with -12.
	 */
	public static boolean orientationReversed_;

	public boolean connected = false;
	
	/**
	 * Creates object of this class. call to this method is must to prepare
	 * packets.
	 * 
	 * @param conn
	 *            connection state, sent as the Connection parameter of the
	 *            PostAuth XML.
	 * @throws Exception
	 */
	public PrinterPacketBuilder(boolean conn) throws Exception {
		connected = conn;
		entries = new Vector<PrintEntry>();
	}

	// Record for single entry
	public class PrintEntry {
		/**
		 * One queued print item: fontCode becomes the first byte of every line packet, rotated
		 * selects the wrap width, and when textMode is false rawData is sent as a single packet
		 * instead of text.
		 */
		public byte fontCode;
		public String text;
		public byte[] rawData = null;
		public boolean textMode = true;
		public boolean rotated;
	}

	// List having all text entries
	public Vector<PrintEntry> entries;

	/**
	 * Returns 0 when the entry is queued, -10 for null or empty text and -1 for a style outside 1
	 * to 16. It returns -12 when the font's isFontRotated result differs from the last queued
	 * entry's. Only a 0 result adds an entry.
	 */
	public int addData(byte fontStyle, String text) 
	{
		if(text == null || text.length() == 0)
		{
			return -10;
		}
		
		if (debugEnabled) Log.i(TAG,"addData Font: " + fontStyle + ", Text: " + text);
		
		if(fontStyle < 1 || fontStyle > 16){
			return -1;
		}
		
		// Styles 1 to 8 give codes 0x90 to 0x97, and styles 9 to 16 give 0xD0 to 0xD7 in the same
		// order. Within each run of four, the last two set the orientation flag; for example,
		// style 11 gives 0xD2 with the flag true.
		if(fontStyle == 1){
			orientationReversed_ = false;
			fontCode_ = (byte) 0x90;
		}else if(fontStyle == 2){
			orientationReversed_ = false;
			fontCode_ = (byte) 0x91;
		}else if(fontStyle == 3){
			orientationReversed_ = true;
			fontCode_ = (byte) 0x92;
		}else if(fontStyle == 4){
			orientationReversed_ = true;
			fontCode_ = (byte) 0x93;
		}else if(fontStyle == 5){
			orientationReversed_ = false;
			fontCode_ = (byte) 0x94;
		}else if(fontStyle == 6){
			orientationReversed_ = false;
			fontCode_ = (byte) 0x95;
		}else if(fontStyle == 7){
			orientationReversed_ = true;
			fontCode_ = (byte) 0x96;
		}else if(fontStyle == 8){
			orientationReversed_ = true;
			fontCode_ = (byte) 0x97;
		}else if(fontStyle == 9){
			orientationReversed_ = false;
			fontCode_ = (byte) 0xD0;
		}else if(fontStyle == 10){
			orientationReversed_ = false;
			fontCode_ = (byte) 0xD1;
		}else if(fontStyle == 11){
			orientationReversed_ = true;
			fontCode_ = (byte) 0xD2;
		}else if(fontStyle == 12){
			orientationReversed_ = true;
			fontCode_ = (byte) 0xD3;
		}else if(fontStyle == 13){
			orientationReversed_ = false;
			fontCode_ = (byte) 0xD4;
		}else if(fontStyle == 14){
			orientationReversed_ = false;
			fontCode_ = (byte) 0xD5;
		}else if(fontStyle == 15){
			orientationReversed_ = true;
			fontCode_ = (byte) 0xD6;
		}else if(fontStyle == 16){
			orientationReversed_ = true;
			fontCode_ = (byte) 0xD7;
		}
		
		PrintEntry pe = new PrintEntry();
		pe.fontCode = fontCode_;
		pe.text = text;
		pe.rotated = orientationReversed_;
		pe.textMode = true;

		if (debugEnabled) Log.i(TAG,"Added data : \n" + text);
		
		// Validation check
		if(entries.isEmpty() == false){
			PrintEntry peNew = (PrintEntry)entries.get(entries.size() - 1);
			boolean preFont = isFontRotated(peNew.fontCode);
			boolean curFont = isFontRotated(pe.fontCode);
			if(preFont != curFont){
				if (debugEnabled) Log.e(TAG,"addData mode mismatch: pre: " + preFont + ", cur: " + curFont);
				return -12;
			}else{
				if (debugEnabled) Log.i(TAG,"addData mode matched: pre: " + preFont + ", cur: " + curFont);
			}
		}
		
		entries.addElement(pe);
	
		return 0;
	}

	/**
	 * Builds the packets of all added entries.
	 * 
	 * @return Array of packets list. each packet to be transferred to printer
	 *         hardware one at a time using reader, or null when there is no
	 *         data or building failed.
	 */
	public final byte[][] buildPackets()
	{
		byte[][] arrPacket = encodePackets();
		return arrPacket;
	}
	
	
	/**
	 * Returns null when there are no entries or when any step throws. Otherwise each text line
	 * becomes one packet of the font code plus the line bytes. Four or fewer packets go into a
	 * single framed command; more are split into ceil(n / 4) framed commands of four, and the last
	 * command holds the remainder.
	 */
	public final byte[][] encodePackets() 
	{
		if (debugEnabled) Log.i(TAG,"=== Entering encodePackets ====");
		
		int ttlEntries = entries.size();
		
		if(entries.isEmpty() == true)
		{
			if (debugEnabled) Log.e(TAG," ==>>> Packets are empty");
			return null;
		}
		
		if (debugEnabled) Log.i(TAG,">>Total Elements: " + ttlEntries);
		
		try {

			ArrayList<byte[]> list = new ArrayList<byte[]>();
			PacketWriter writer = new PacketWriter();
			int ix = 0, i = 0;
			byte fontSty;
			byte[] lineInPacket;

			byte[][] finalizedPackets;
			int totalFinalizedPacketsLength = 0;

			for (PrintEntry info : entries) 
			{
				if (debugEnabled) Log.i(TAG," ==>>> Executing Step 1 ");
				
				fontSty = info.fontCode;

				if (info.textMode) 
				{
					// The -1 limit keeps trailing empty strings, so a text ending in a newline
					// gives an extra empty line, which prints as a line of spaces.
					String[] lines = info.text.split("\n", -1);
	
					boolean trnCode = info.rotated;
					boolean font = isFontRotated(info.fontCode);
					
					
					if (debugEnabled) Log.i(TAG,"     >>> Current Font <" + HexFormatter.toHexString(new byte[] { fontSty })+ ">, Orientation rev: " + font);
					if (!font) 
					{
						for (i = 0; i < lines.length; i++) 
						{
							String[] finalTxt;
							
							if (trnCode) 
							{
								// The entry's rotated flag picks a wrap width of 42 characters;
								// otherwise the width is 24.
								finalTxt = wrapLines(lines[i], 42);
							} else 
							{
								finalTxt = wrapLines(lines[i], 24);
							}

							for (ix = 0; ix < finalTxt.length; ix++) 
							{

								String sss = finalTxt[ix];
								
								// getBytes uses the platform default charset, so a non-ASCII
								// character can add more than one byte to the packet.
								lineInPacket = prefixCommand(fontSty,sss.getBytes());
								if (debugEnabled) Log.d(TAG,">>> >> > " + finalTxt[ix]);

								list.add(lineInPacket);
								if (debugEnabled) Log.d(TAG,">>> " + HexFormatter.toHexString(lineInPacket));

							}

						}
					} else 
					{
						// Fonts 0xD0 to 0xD7 emit everything last first: lines run from the
						// bottom, and within each line the wrapped pieces run from the end. So two
						// lines ab and cd yield the padded cd packet before the padded ab packet.
						for (i = lines.length - 1; i >= 0; i--) 
						{


							String[] finalTxt;
							
							if (trnCode) 
							{
								finalTxt = wrapLines(lines[i], 42);
							} 
							else 
							{
								finalTxt = wrapLines(lines[i], 24);
							}

							for (ix = (finalTxt.length - 1); ix >= 0; ix--) 
							{
								String sss = finalTxt[ix];
								lineInPacket = prefixCommand(fontSty,sss.getBytes());
								if (debugEnabled) Log.d(TAG,"<<< << < " + finalTxt[ix]);

								list.add(lineInPacket);
								if (debugEnabled) Log.d(TAG,"<<< " + HexFormatter.toHexString(lineInPacket));

							}

						}
					}
					
				} 
				else 
				{
					// A non-text entry adds one packet made of the font code followed by rawData,
					// with no wrapping.
					list.add(prefixCommand(fontSty, info.rawData));
					if (debugEnabled) Log.i(TAG,"=== Adding final: ");
					
				}
			}
			
			if (debugEnabled) Log.i(TAG," ==>>> Executing Step 3 ");
			
			if (debugEnabled) Log.i(TAG,"Final Packet List:");
			finalizedPackets = new byte[list.size()][];
			
			byte[] bb;
			for (i = 0; i < list.size(); i++) 
			{
				bb = (byte[]) list.get(i);
				finalizedPackets[i] = bb;
				if (debugEnabled) Log.i(TAG,"===>>> <" + i + ">: " + new String(finalizedPackets[i], 1, finalizedPackets[i].length - 1));
			}
	
			
			if (debugEnabled) Log.i(TAG," ==>>> Executing Step 4 ");

			// Total length of all packets
			int tLen = 0;
			for (i = 0; i < finalizedPackets.length; i++) {
				if (debugEnabled) Log.i(TAG,"===>>> <" + i + ">: " + new String(finalizedPackets[i], 1, finalizedPackets[i].length - 1));	
				if (debugEnabled) Log.i(TAG,":::>>> Len: " + finalizedPackets[i].length + " " + HexFormatter.toHexString(finalizedPackets[i])+ ", " + (i + 1));
				tLen += finalizedPackets[i].length;
			}
			if (debugEnabled) Log.i(TAG,"Total Len: " + tLen);
			if (debugEnabled) Log.i(TAG," ==>>> Executing Step 5 ");
			
			if (debugEnabled) Log.i(TAG," ==>>> Executing Step 6 ");
			
			
			// With up to four packets, all of them are written in order to one PacketWriter, and
			// the built block is framed once, giving a single command.
			if (finalizedPackets.length <= 4) 
			{
				if (debugEnabled) Log.i(TAG," ==>>> Executing Step 6.1" );

				for (i = 0; i < finalizedPackets.length; i++) 
				{
					writer.write(finalizedPackets[i]);
				}
			
				byte[] allDataAsBlock = writer.build();
				byte[] finalCmd = wrapCommand(allDataAsBlock);
				if (debugEnabled) Log.i(TAG,">>>>>>>>>> " + HexFormatter.toHexString(finalCmd));
				return new byte[][] { finalCmd };

			} else 
			{
				if (debugEnabled) Log.i(TAG,":::>>> Multiple Packets: " + finalizedPackets.length + " Total Length: " + tLen);
			
				// Example: 10 packets give q 2, r 2 and lim 3, so cmds holds the groups 0-3, 4-7
				// and 8-9.
				int q = (finalizedPackets.length) / 4;
				int r = (finalizedPackets.length) % 4;
				int lim = q;
			
				if (r > 0) {
					lim = q + 1;
				}

				int ix1 = 0;

				if (debugEnabled) Log.i(TAG,":::>>> q:" + q + ", r:" + r + ", lim:" + lim);
			
				byte[][] cmds = new byte[lim][];
				writer = new PacketWriter();
				String s = "";
				

				i = 0;
				// Packet 0 is written before the loop, and the i == 0 branch then only advances i,
				// so every group boundary check runs with i at least 1.
				writer.write(finalizedPackets[i]);

				// Every four packets are merged into one command
				while (i < finalizedPackets.length) 
				{

					if (i != 0) 
					{
						s = s.concat(String.format(" i:%3d", i));
					} 
					else
					{
						i = i + 1;
						continue;
					}
						
					// When i is a multiple of four, the writer holds packets i-4 to i-1. Those are
					// built, framed and stored, and a fresh writer then starts with packet i.
					if ((i % 4) == 0) 
					{
							
						cmds[ix1] = writer.build();
						s = s.concat(String.format(" >r:%2d Len: %d\n", r,cmds[ix1].length));
						String xx = "<"+ new String(cmds[ix1]) + ">";
							
						totalFinalizedPacketsLength = totalFinalizedPacketsLength + cmds[ix1].length;							
						cmds[ix1] = wrapCommand(cmds[ix1]);
							
						if (debugEnabled) Log.d(TAG,">> " + s + ", cmdLen: " + cmds[ix1].length);
						if (debugEnabled) Log.d(TAG,">> " + xx);

						ix1 = ix1 + 1;
						writer = new PacketWriter();
						s = "";
					}

					writer.write(finalizedPackets[i]);

					// The last packet closes the current group whether or not the group is full.
					// With 8 packets, i 4 closes 0-3 and i 7 closes 4-7, giving lim 2 commands.
					if (i == (finalizedPackets.length - 1)) 
					{
						cmds[ix1] = writer.build();
							
						s = s.concat(String.format(" >r:%2d Len: %d\n", r,cmds[ix1].length));
						String xx = "<"	+ new String(cmds[ix1])	+ ">";

						totalFinalizedPacketsLength = (totalFinalizedPacketsLength + cmds[ix1].length);
							
						cmds[ix1] = wrapCommand(cmds[ix1]);
							
						if (debugEnabled) Log.d(TAG,">> " + s + ", cmdLen: " + cmds[ix1].length);
						if (debugEnabled) Log.d(TAG,">> " + xx);

						ix1 = ix1 + 1;
						writer = new PacketWriter();
						s = "";
					}

					i = i + 1;
				}
			
				if(ix1 == lim)
				{
					if (debugEnabled) Log.i(TAG,":::>>> Total Now: " + totalFinalizedPacketsLength);
					if (debugEnabled) Log.i(TAG,":::>>> Everthing looks ok....! " + ix1);
				}
				else
				{
					if (debugEnabled) Log.i(TAG,":::>>> Everthing NOT ok....! " + ix1);
				}
				return cmds;
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Frames a block as PRINT_COMMAND, PRINT_PREFIX, the data, then END_COMMAND, so the result is
	 * three bytes longer than the input; it returns null if writing throws.
	 */
	public final byte[] wrapCommand(byte[] commandData) {
		try {
			PacketWriter pw = new PacketWriter();
			pw.write(PRINT_COMMAND);
			pw.write(PRINT_PREFIX);
			pw.write(commandData);
			pw.write(END_COMMAND);
			return pw.build();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	
	/**
	 * Builds the PostAuth XML carrying the Base64 encoded packets.
	 */
	public final String toPostAuthXml(byte[][] finalPackets,String method, String uid, String reqIp, String ver) {

		// Each packet becomes a Param element named by its 1-based position and carrying the
		// packet's Base64 text.
		int ss = finalPackets.length;
		String[] arrayImage = new String[ss];
		
		StringBuilder imageC = new StringBuilder();
		
		for (int i = 0; i < finalPackets.length; i++) {
			// Base64.DEFAULT inserts line breaks into long output; removing CR and LF keeps each
			// value on one line inside the attribute.
			arrayImage[i] = Base64.encodeToString(finalPackets[i], Base64.DEFAULT).replaceAll("\n", "").replaceAll("\r", "").trim();
			
			imageC.append("<Param name=\""+  (i+1) + "\" value=\"" + arrayImage[i] +"\"/>");
		}
		if (debugEnabled) Log.i(TAG,"main data ss is : " + ss);

		String sParams = imageC.toString();
			
		// uid fills the txn attribute, and reqIp and ver become the name and value of the first
		// Param. Connection follows as Y or N from the constructor flag, then Module from method
		// and Count as the number of packets. Only the caller strings are escaped, since Base64
		// text holds no XML special characters.
		String rsp = (
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><PostAuth txn=\""
						+ escapeXml(uid)
						+ "\"  err=\"0\"><CustOpts><Param name=\""
						+ escapeXml(reqIp)
						+ "\" value=\""
						+ escapeXml(ver)
						+ "\"/><Param name=\"Connection\" value=\""
						+ (connected ? "Y":"N")
						+ "\"/><Param name=\"Module\" value=\""
						+ escapeXml(method)
						+ "\"/><Param name=\"Count\" value=\""
						+ finalPackets.length + "\"/>" 
						+ sParams +"</CustOpts></PostAuth>");
		
		if (debugEnabled) Log.i(TAG,"sParams : " + sParams.length());
		if (debugEnabled) Log.i(TAG,"Input Len PostAuth: " + rsp.length());
		if (debugEnabled) Log.i(TAG,"PostAuth: " + rsp);
		
	return rsp;
	}

	// Escapes a value placed into an XML attribute
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so that the ampersands of the entities added afterwards
		// are not escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	
	/**
	 * Returns null if any argument is null or there is nothing to print; otherwise it builds the
	 * packets and the XML with TEXT_PRINT as the Module.
	 */
	public String printText(String uid, String reqIp, String ver) 
	{
		if(uid == null || reqIp == null || ver == null)
		{
			return null;
		}
		
		byte[][] finalPackets = buildPackets();
		
		if(finalPackets == null)
		{
			return null;
		}
		
		String rs = toPostAuthXml(finalPackets,TEXT_PRINT, uid, reqIp, ver);
		
		return rs;
	}


	/**
	 * Makes a new array one byte longer than text, with the font code at index 0 and then the text
	 * bytes; for example, code 0x90 and ab give three bytes.
	 */
	public static byte[] prefixCommand(byte fontCode, byte[] text) {
		byte[] cmdData = new byte[1 + text.length];
		cmdData[0] = fontCode;
		System.arraycopy(text, 0, cmdData, 1, text.length);

		return cmdData;
	}

	/**
	 * Tells whether all bits of 0xD0 are set in the font code, which holds for
	 * the font codes 0xD0 to 0xD7 and not for 0x90 to 0x97. Lines of such fonts
	 * are added in reverse order.
	 * 
	 * @param fontStyle font code
	 * @return true if the bits of 0xD0 are all set
	 */
	public static boolean isFontRotated(byte fontStyle) 
	{
		if (debugEnabled) Log.d(TAG, "getFontOrientation Font : " + fontStyle);

		// Masking with 0xFF keeps the code's unsigned value of 0 to 255, since the byte 0xD0 is
		// negative in Java.
		int a = 0x000000FF & ((int) fontStyle);

		int f1 = 208; // D0
		
		if(debugEnabled){
			// Only bits 7, 6 and 4 survive the mask, so 0xD5 gives 0xD0 (true) while 0x95 gives
			// 0x90 (false).
			if ((a & 0xFFFFFFD0) == f1) 
			{
				Log.d(TAG, "getFontOrientation True: " + a);
				return true;
			} else 
			{
				Log.d(TAG, "getFontOrientation False : " + a);
				return false;
			}
		}else{
			if ((a & 0xFFFFFFD0) == f1) 
			{
				return true;
			} else 
			{
				return false;
			}
		}
			

	}

	/**
	 * To clear all data entries.
	 * 
	 * @return integer code of result.
	 */
	public int clear() {
		// Empties the entry list so the instance can be reused; the static font fields keep their
		// last values.
		entries.removeAllElements();
		if (debugEnabled) Log.i(TAG,"Removed all data.");
		return 0;
	}
	
	
	/**
	 * Splits the text into lines of lineSize characters; the last line is
	 * padded with spaces. An empty text gives one line of spaces.
	 */
	public static String[] wrapLines(String inputText, int lineSize) {

		String[] outputLines;
		int i;

		if (inputText.length() == 0) 
		{
		
			outputLines = new String[1];
			outputLines[0] = "";
			
			for (i = 0; i < lineSize; i++) 
			{
				
				outputLines[0] = outputLines[0].concat(" ");
				
			}
			return outputLines;
		} 
		else 
		{

			// Example: a 50-character text at width 24 gives ceil(50 / 24) = 3 lines; the first
			// two take 24 characters each, and the last keeps the remaining 2.
			int totalLines = (int) Math.ceil((double) inputText.length() / (double) lineSize);
			
			outputLines = new String[totalLines];

			int offset = 0;
			int lastLineIndex = totalLines - 1;
			
			for (i = 0; i < lastLineIndex; i++) 
			{
				
				outputLines[i] = inputText.substring(offset, offset + lineSize);
				offset += lineSize;
				
			}
			
			outputLines[lastLineIndex] = inputText.substring(offset);

			
			while (true)
			{

				if (outputLines[lastLineIndex].length() != lineSize) 
				{
					// Padding works on bytes in the default charset. The buffer is at least
					// lineSize long, the line's bytes are copied to its start and the rest is set
					// to spaces (0x20), so the example's last line becomes 2 bytes plus 22 spaces.
					// A last line whose byte count already reaches lineSize is kept unpadded.
					byte[] byteBuffer = new byte[Math.max(lineSize, outputLines[lastLineIndex].getBytes().length)];
					
					byte[] iii = (outputLines[lastLineIndex].getBytes());
					
					if(lineSize > iii.length)
					{
						lineSize = iii.length;
					}
					
					System.arraycopy(iii, 0, byteBuffer, 0, iii.length);

					int lastIndex = byteBuffer.length - 1;
					
					for (int k = lastIndex; k >= iii.length; k--) 
					{
						byteBuffer[k] = 0x20;
					
					}
					
					outputLines[lastLineIndex] = new String(byteBuffer);
					break;
				}
				else
				{
					break;
				}

			}

		}

		
		return outputLines;
	}
}
