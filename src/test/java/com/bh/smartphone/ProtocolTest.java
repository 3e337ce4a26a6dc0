/*
 * Tests BluetoothCommandProcess and BluetoothProcessThread directly against the shared link
 * object, with no socket. Frames from framed are fed in, commands come from doGetCommandCode, and
 * messages posted to the main-looper handler are collected by their what and read back by drain.
 */
package com.bh.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frame rules the live link rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	appClass app = (appClass) RuntimeEnvironment.getApplication();
	BluetoothControlThread link = app.selfBTControlThread;
	List<Integer> messages = new ArrayList<>();
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};
	BluetoothCommandProcess command = new BluetoothCommandProcess(handler, app, link);

	/** A frame body with its checksum: the XOR of the bytes after '@' in two hex digits. */
	static String framed(String strBody) {
		// Example: framed("@01BOK") XORs 0, 1, B, O and K to 0x47 and gives "@01BOK47"; the '@' is
		// left out of the XOR.
		int intValue = 0;
		for (char c : strBody.substring(1).toCharArray()) {
			intValue ^= c;
		}
		return strBody + String.format("%02X", intValue);
	}

	void receive(String strFrame) {
		command.doReceiveCommandBuffer(strFrame.getBytes(StandardCharsets.US_ASCII), strFrame.length());
	}

	@Test
	public void checksumTakesTheHexXorOfTheBytesBetweenAtAndTheChecksum() {
		byte[] byteGood = framed("@01D170050107040").getBytes(StandardCharsets.US_ASCII);
		// The frame is 18 bytes. One changed byte must fail, and so must a length of 1 and a
		// length of 19, which reaches one byte past the frame.
		assertTrue(command.doCheckCmdComp(byteGood, 18));
		byte[] byteBad = byteGood.clone();
		byteBad[5]++;
		assertFalse(command.doCheckCmdComp(byteBad, 18));
		assertFalse(command.doCheckCmdComp(byteGood, 1));
		assertFalse(command.doCheckCmdComp(byteGood, 19));
	}

	@Test
	public void dataFrameGivesScaledReadingsBrakeOnStatus7AndSpeedByWheelAndCount() {
		// Speed depends on wheel size and count, so both are set before the frame, which should
		// then read as 49.80 km/h.
		app.intWheelSize = 2075;
		app.intWeeksCount = 6;
		receive(framed("@01D170050307040"));
		assertEquals(45.0f, link.floatVoltage, 0.001f);
		assertEquals(30.166f, link.floatCurrent, 0.001f);
		assertEquals(3, link.intStatusCode1);
		assertEquals(7, link.intStatusCode2);
		assertTrue(link.boolBrake);
		assertEquals(49.80f, link.floatSpeed, 0.001f);
		// A frame that differs in one digit clears the brake again, and each of the two data
		// frames posts a 19.
		receive(framed("@01D170050308040"));
		assertFalse(link.boolBrake);
		assertEquals(Arrays.asList(19, 19), drain());
	}

	@Test
	public void framesWithANonDigitABadChecksumOrTooShortChangeNothing() {
		// A non-digit, a body edited after its checksum, a short data frame and a B frame other
		// than OK must all leave voltage and status at zero.
		receive(framed("@01D17X050307040"));
		receive(framed("@01D170050307040").replace("D1", "D2"));
		receive(framed("@01D170050307"));
		receive(framed("@01BNO"));
		assertEquals(0f, link.floatVoltage, 0f);
		assertEquals(0, link.intStatusCode2);
	}

	@Test
	public void command12CarriesLightThrottleTheModesLevelAndChecksum() {
		link.boolLight = true;
		link.boolThrottle = true;
		app.intManualLevel = 42;
		app.intAutoLevel = 7;
		// Both the returned bytes and link.strSend are checked. The level follows
		// intAssistanceLevelType: 42 in manual mode, then 7 in automatic mode with light and
		// throttle off.
		assertEquals(framed("@01C16042") + "\r", new String(command.doGetCommandCode(12), 0, 12, StandardCharsets.US_ASCII));
		link.boolLight = false;
		link.boolThrottle = false;
		app.intAssistanceLevelType = 1;
		command.doGetCommandCode(12);
		assertEquals(framed("@01C09007") + "\r", link.strSend);
	}

	@Test
	public void passwordFrameIsSentFiveTimesThenTheLinkGoesBackToCommand12AndTheScreenIsTold() {
		app.strBTPassword = "4321";
		app.handlerView = handler;
		link.intBTProcessCommandID = 20;
		// Five calls return the same password frame and keep command 20. The sixth call falls back
		// to 12 and posts 22 to the password screen's handler.
		for (int intSend = 1; intSend <= 5; intSend++) {
			assertEquals(framed("@01Bpin4321") + "\r", new String(command.doGetCommandCode(20), 0, 14, StandardCharsets.US_ASCII));
			assertEquals(20, link.intBTProcessCommandID);
		}
		command.doGetCommandCode(20);
		assertEquals(12, link.intBTProcessCommandID);
		assertEquals(Arrays.asList(22), drain());

		link.intBTProcessCommandID = 20;
		receive(framed("@01BOK"));
		assertEquals(0, link.intBTProcessCommandID);
		assertEquals(Arrays.asList(21), drain());
	}

	@Test
	public void processThreadSkipsBytesAndCarriageReturnsBeforeAtAndParsesEachFrameOfOneRead() throws Exception {
		// One read holds a carriage return and a stray byte before '@', then two frames, each
		// ended by '\r'.
		byte[] byteChunk = ("\rx" + framed("@01D170000000000") + "\r" + framed("@01BOK") + "\r").getBytes(StandardCharsets.US_ASCII);
		link.inStream = new InputStream() {
			boolean boolSent = false;

			@Override
			public int read() {
				return -1;
			}

			@Override
			public int read(byte[] byteBuffer) {
				if (boolSent) {
					return 0;
				}
				boolSent = true;
				System.arraycopy(byteChunk, 0, byteBuffer, 0, byteChunk.length);
				return byteChunk.length;
			}
		};
		app.handlerView = handler;
		BluetoothProcessThread thread = new BluetoothProcessThread(app, handler, link);
		thread.start();
		Host.waitFor("both frames", () -> messages.size() == 3);
		thread.doStopBTProcessThread();
		// Both frames of the one read are parsed in order, and strReceive keeps the raw text,
		// skipped bytes included.
		assertEquals(Arrays.asList(18, 19, 21), messages);
		assertEquals(45.0f, link.floatVoltage, 0.001f);
		assertEquals(0, link.intBTProcessCommandID);
		assertTrue(link.strReceive.startsWith("\rx@01D170000000000"));
	}

	@Test
	public void errorStatusIsSetForTheFaultCodesOnly() {
		// Only codes 0, 7, 9 and 13 are not faults; 7 is the brake status from the data frame
		// test.
		boolean[] boolExpected = {false, true, true, true, true, true, true, false, true, false, true, true, true, false};
		for (int intCode = 0; intCode < boolExpected.length; intCode++) {
			link.intStatusCode2 = intCode;
			link.doCheckErrorStatus();
			assertEquals("code " + intCode, boolExpected[intCode], link.boolError);
		}
	}

	List<Integer> drain() {
		// Messages go through the main looper, so it is idled before the list is copied and
		// cleared.
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> got = new ArrayList<>(messages);
		messages.clear();
		return got;
	}
}
