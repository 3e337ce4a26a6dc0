/*
 * Builds outgoing ASCII command frames for the Bluetooth link and parses incoming ones, writing
 * the results into the shared control thread and application objects. doGetCommandCode fills one
 * 40-byte field buffer for a command type, adds a two-character XOR check through doGetCmdComp or
 * doGetCmdCompBT, and copies the frame as text into strSend. doReceiveCommandBuffer verifies the
 * check with doCheckCmdComp. It then either clears the pending command ID on an "@01B" "OK" reply
 * or decodes an "@01D" data frame into voltage, current, status and speed. The buffer is never
 * cleared, so bytes one call does not write keep the previous call's values.
 */
package com.bh.smartphone;

import android.os.Handler;

import java.util.Calendar;
import java.util.Date;

public class BluetoothCommandProcess 
{
	/*-----------------------------------------------------------
	 * Self Application
	---------------------------------------------------------*/
	public appClass appShare = null; 
	/*-----------------------------------------------------------
	 * Public Variable
	---------------------------------------------------------*/
	public Handler selfHandler = null;
	public BluetoothControlThread selfBTControlThread = null;
	/*-----------------------------------------------------------
	 * Private Variable
	---------------------------------------------------------*/ 
	byte[] byteArrayCmdBuffer = new byte[40];
	/**
	 * Maps a nibble 0 to 15 to its uppercase hex digit; check characters are written and compared
	 * in this form, so a frame whose check uses lowercase hex fails doCheckCmdComp.
	 */
	char[] ASCII = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};  
	int intArrayIndex; 
	String strCmdHead;
	/*---------------------------------------------------------------------------------------------------------
	 * 
	 * doShowDebugLog
	 * 
	---------------------------------------------------------------------------------------------------------*/
	public void doShowDebugLog(String strDebugLog)
	{
	}
	/*---------------------------------------------------------------------------------------------------------
	 * 
	 * BluetoothCommandProcess
	 * 
	---------------------------------------------------------------------------------------------------------*/	
	public BluetoothCommandProcess(Handler setHandler, appClass setAppShare, BluetoothControlThread setBTControlThread)
	{
		appShare = setAppShare;
		selfHandler = setHandler;
		selfBTControlThread = setBTControlThread;
	}
	/*---------------------------------------------------------------------------------------------------------
	 * 
	 * doGetCommandCode
	 * 
	---------------------------------------------------------------------------------------------------------*/
	public byte[] doGetCommandCode(int intCommandType)
	{
		int intCmdLen=0;
		String strTemp="";
		
		// An unmatched type leaves intCmdLen at 0, so strSend becomes empty and the buffer is
		// returned as the last call left it.
		switch(intCommandType)
		{
		case 10://set time
			Date date = new Date();   
			Calendar calendar = Calendar.getInstance(); 
			calendar.setTime(date);   
			// Seconds since the Unix epoch, stored low byte first in bytes 5 to 8; for example t =
			// 0x12345678 gives 0x78, 0x56, 0x34, 0x12.
			long t = calendar.getTime().getTime()/1000L; 
			byteArrayCmdBuffer[3] = 5;
			byteArrayCmdBuffer[4] = 16;
			byteArrayCmdBuffer[5] = (byte)(0xFFL & t);
			byteArrayCmdBuffer[6] = (byte)((t >>> 8) & 0xFFL);
			byteArrayCmdBuffer[7] = (byte)((t >>> 16) & 0xFFL);
			byteArrayCmdBuffer[8] = (byte)((t >>> 24) & 0xFFL);
			// Bytes 0 to 2 are not written for this command, so they keep what the previous frame
			// left there, and no check characters are added.
			intCmdLen = 9;
			break;
		case 20://Set password
			//Password header
			byteArrayCmdBuffer[0] = 0x40;
			byteArrayCmdBuffer[1] = 0x30;
			byteArrayCmdBuffer[2] = 0x31;
			byteArrayCmdBuffer[3] = 0x42;//B
			//Password Command
			byteArrayCmdBuffer[4] = 0x70;//p
			byteArrayCmdBuffer[5] = 0x69;//i
			byteArrayCmdBuffer[6] = 0x6E;//n
			//input
			byte[] byteArrayBTPassword = appShare.strBTPassword.getBytes();
			byteArrayCmdBuffer[7] = byteArrayBTPassword[0];
			byteArrayCmdBuffer[8] = byteArrayBTPassword[1];
			byteArrayCmdBuffer[9] = byteArrayBTPassword[2];
			byteArrayCmdBuffer[10] = byteArrayBTPassword[3];
			// Placeholders only: doGetCmdCompBT overwrites bytes 11 and 12, so it must run after
			// bytes 1 to 10 are set.
			byteArrayCmdBuffer[11] = 0x37;
			byteArrayCmdBuffer[12] = 0x45;
			byteArrayCmdBuffer[13] = 0x0D;
			doGetCmdCompBT();
			intCmdLen = 14;
			// The count lives in the application object and is not reset here; the sixth call and
			// every later one switch the control thread to command 12, but only while a view
			// handler is registered.
			appShare.intBTPasswordSendStatus++;
			//After too many password sends, switch to command 12 and notify the view
			if(appShare.intBTPasswordSendStatus > 5)
			{
				if(appShare.handlerView != null)
				{
					appShare.selfBTControlThread.intBTProcessCommandID = 12;
					appShare.handlerView.obtainMessage(BluetoothControlThread.MESSAGE_BTSaveSettingErr).sendToTarget();
				}
			}
			break;
		case 12:
			byteArrayCmdBuffer[0] = 0x40; //@
			byteArrayCmdBuffer[1] = 0x30; //0
			byteArrayCmdBuffer[2] = 0x31; //1
			byteArrayCmdBuffer[3] = 0x43; //C
			//Light status
			if (selfBTControlThread.boolLight) byteArrayCmdBuffer[4] = 0x31;//1
			else byteArrayCmdBuffer[4] = 0x30;//0
			//Throttle status
			if (selfBTControlThread.boolThrottle) byteArrayCmdBuffer[5] = 0x36;//6
			else byteArrayCmdBuffer[5] = 0x39;//9
			//Assistance level, 3 ASCII digits
			if (appShare.intAssistanceLevelType == 0) selfBTControlThread.strAssistanceLevel= String.format("%03d", appShare.intManualLevel);
			else selfBTControlThread.strAssistanceLevel= String.format("%03d", appShare.intAutoLevel);
			// %03d pads to three digits, so level 7 gives "007"; a level above 999 or below -99
			// formats to more than three characters and only the first three are sent.
			byteArrayCmdBuffer[6] = (byte)selfBTControlThread.strAssistanceLevel.charAt(0); 
			byteArrayCmdBuffer[7] = (byte)selfBTControlThread.strAssistanceLevel.charAt(1); 
			byteArrayCmdBuffer[8] = (byte)selfBTControlThread.strAssistanceLevel.charAt(2); 
			// Placeholders overwritten by doGetCmdComp below.
			byteArrayCmdBuffer[9] = 0x37;//7
			byteArrayCmdBuffer[10] = 0x45;//E 
			byteArrayCmdBuffer[11] = 0x0D;
			// Example: light on, throttle on, level 3 gives body "01C16003", whose bytes XOR to
			// 0x76, so bytes 9 and 10 become '7' and '6'.
			doGetCmdComp();
			intCmdLen = 12;
			break;
		}
		// Each byte becomes one char, so strSend has exactly intCmdLen characters, while the
		// returned array is the whole 40-byte buffer, not trimmed to that length.
		for(int intIndex=0; intIndex<intCmdLen; intIndex++)
		{
			String strValue = String.valueOf((char)byteArrayCmdBuffer[intIndex]);
			strTemp += strValue;
		}
		selfBTControlThread.strSend = strTemp;
		return byteArrayCmdBuffer;
	}
	/**
	 * @brief 	Write BT password check bytes
	---------------------------------------------------------*/
	public void doGetCmdCompBT()
	{
		int intValue=0;

		// XOR of bytes 1 to 10, skipping the leading '@'; all must be below 0x80, since a higher
		// byte is negative in Java and would make intValue negative and the index below out of
		// range.
		for(int intIndexComp=1; intIndexComp<11; intIndexComp++)
		{
			intValue ^= byteArrayCmdBuffer[intIndexComp];
		}
		byteArrayCmdBuffer[11] = (byte)ASCII[intValue>>4];
		byteArrayCmdBuffer[12] = (byte)ASCII[intValue&0xF];
	}
	/**
	 * @brief 	Check BT password CS bytes
	 * @param   byteArrayReceiveBuffer - CS format Bytes
	 * @param   intCommandLength - CS format length
	 * @return  true/false
	---------------------------------------------------------*/
	public boolean doCheckCmdCompBT(byte[] byteArrayReceiveBuffer, int intCommandLength)
	{
		int intValue=0;
		boolean boolMatch=false;

		// Guards the indexing below: null, a length under 2 or a length past the array end gives
		// false; with length 2 the loop is empty and the two bytes must be "00".
		if(byteArrayReceiveBuffer == null || intCommandLength < 2 || intCommandLength > byteArrayReceiveBuffer.length)
		{
			return false;
		}
		// Covers byte 1 up to the byte before the two check characters, the same span the senders
		// XOR over.
		for(int intIndexComp=1; intIndexComp<(intCommandLength-2); intIndexComp++)
		{
			intValue ^= byteArrayReceiveBuffer[intIndexComp];
		}
		// The &0xF mask keeps both indexes within 0 to 15 even when a negative byte made intValue
		// negative.
		if(byteArrayReceiveBuffer[intCommandLength-2] == (byte)ASCII[(intValue>>4)&0xF])
		{
			if(byteArrayReceiveBuffer[intCommandLength-1] == (byte)ASCII[intValue&0xF])
			{
				boolMatch = true;
			}
		}
		return boolMatch;
	}
	/**
	 * @brief 	Write command check bytes
	---------------------------------------------------------*/
	public void doGetCmdComp()
	{
		int intValue=0;

		for(int intIndexComp=1; intIndexComp<9; intIndexComp++)
		{
			intValue ^= byteArrayCmdBuffer[intIndexComp];
		}
		byteArrayCmdBuffer[9] = (byte)ASCII[intValue>>4];
		byteArrayCmdBuffer[10] = (byte)ASCII[intValue&0xF];
	}
	/**
	 * @brief 	Check command CS bytes
	 * @param   byteArrayReceiveBuffer - CS format Bytes
	 * @param   intCommandLength - CS format length
	 * @return  true/false
	---------------------------------------------------------*/
	public boolean doCheckCmdComp(byte[] byteArrayReceiveBuffer, int intCommandLength)
	{
		int intValue=0;
		boolean boolMatch=false;

		if(byteArrayReceiveBuffer == null || intCommandLength < 2 || intCommandLength > byteArrayReceiveBuffer.length)
		{
			return false;
		}
		// Same rule as doCheckCmdCompBT; for "@01C1600376" with length 11 this XORs bytes 1 to 8
		// to 0x76 and expects '7' then '6'.
		for(int intIndexComp=1; intIndexComp<(intCommandLength-2); intIndexComp++)
		{
			intValue ^= byteArrayReceiveBuffer[intIndexComp];
		}
		if(byteArrayReceiveBuffer[intCommandLength-2] == (byte)ASCII[(intValue>>4)&0xF])
		{
			if(byteArrayReceiveBuffer[intCommandLength-1] == (byte)ASCII[intValue&0xF])
			{
				boolMatch = true;
			}
		}
		return boolMatch;
	}

	/*-----------------------------------------------------------------------------------------
	 * Parse a received frame and update the control thread state
	---------------------------------------------------------*/
	public void doReceiveCommandBuffer(byte[] byteArrayReceiveBuffer, int intCommandLength)
	{
		doShowDebugLog("receive command=="+intCommandLength);
		// If the check fails the block is skipped and MESSAGE_BTReceiveCommand is still sent at
		// the end; a frame that passes but is neither an "@01B" OK reply nor a complete "@01D"
		// frame returns without any message.
		if(doCheckCmdComp(byteArrayReceiveBuffer, intCommandLength) == true && intCommandLength >= 4)
		{
			strCmdHead = String.format("%c%c%c%c", byteArrayReceiveBuffer[0], byteArrayReceiveBuffer[1], byteArrayReceiveBuffer[2], byteArrayReceiveBuffer[3]);
			if(strCmdHead.equals("@01B") && intCommandLength >= 6)
			{
				strCmdHead = String.format("%c%c", byteArrayReceiveBuffer[4], byteArrayReceiveBuffer[5]);
				if(strCmdHead.equals("OK"))
				{
					appShare.selfBTControlThread.intBTProcessCommandID = 0;
					//Update view status
					if(appShare.handlerView != null)
					{
						// This path returns before the final MESSAGE_BTReceiveCommand, so only the
						// view handler is told.
						appShare.handlerView.obtainMessage(BluetoothControlThread.MESSAGE_BTSaveSettingEnd).sendToTarget();
					}
					return;
				}
			}
			// After an "@01B" frame without OK, strCmdHead holds bytes 4 and 5, so this test fails
			// and the frame is dropped.
			if(!strCmdHead.equals("@01D") || intCommandLength < 16)
			{
				return;
			}
			int intVoltage;
			int intCurrent;
			int intStatus1;
			int intStatus2;
			// Speed becomes (float)intWheelSize / intWeeksCount * raw * 36 / 10000; wheel size
			// 2000, count 2 and raw 50 give 1000 * 50 * 0.0036 = 180. The division is in float, so
			// a count of 0 yields Infinity or NaN rather than an exception.
			int intSpeed;
			try
			{
				// Fields are fixed-position decimal ASCII; a space or other non-digit makes
				// Integer.valueOf throw, and the catch drops the frame before any value changes or
				// any message is sent.
				intVoltage = Integer.valueOf(String.format("%c%c%c", byteArrayReceiveBuffer[4], byteArrayReceiveBuffer[5], byteArrayReceiveBuffer[6]));
				intCurrent = Integer.valueOf(String.format("%c%c%c", byteArrayReceiveBuffer[7], byteArrayReceiveBuffer[8], byteArrayReceiveBuffer[9]));
				intStatus1 = Integer.valueOf(String.format("%c", byteArrayReceiveBuffer[10]));
				intStatus2 = Integer.valueOf(String.format("%c%c", byteArrayReceiveBuffer[11], byteArrayReceiveBuffer[12]));
				intSpeed = Integer.valueOf(String.format("%c%c%c", byteArrayReceiveBuffer[13], byteArrayReceiveBuffer[14], byteArrayReceiveBuffer[15]));
			}
			catch (NumberFormatException e)
			{
				return;
			}
			//Voltage
			selfBTControlThread.floatVoltage = intVoltage;
			// Raw 170 gives about 45.0.
			selfBTControlThread.floatVoltage = (selfBTControlThread.floatVoltage*(float)(.2647059));
			//Current
			selfBTControlThread.floatCurrent = intCurrent;
			// Raw 100 gives about 60.33.
			selfBTControlThread.floatCurrent = (selfBTControlThread.floatCurrent*(float)(.6033183));
			//Status code 1 (1 byte)
			selfBTControlThread.intStatusCode1 = intStatus1;
			//Status code 2 (2 bytes), 7 means brake
			selfBTControlThread.intStatusCode2 = intStatus2;
			if(selfBTControlThread.intStatusCode2 == 7) selfBTControlThread.boolBrake = true;
			else selfBTControlThread.boolBrake = false;
			//Speed (3 bytes), scaled by wheel size and count
			selfBTControlThread.floatSpeed = intSpeed;
			// The wheel size divided by the count, in floating point, times the raw speed and 36/10000.
			selfBTControlThread.floatSpeed = (float)appShare.intWheelSize/appShare.intWeeksCount*selfBTControlThread.floatSpeed*36.0F/10000.0F;
		}
		//Update view status
		selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTReceiveCommand).sendToTarget();
	}
}
