package bike;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the e-bike's controller, a device that these machines do not have. It sits on the
 * far end of the app's Bluetooth socket (the two pipe ends that Robolectric's socket shadow
 * gives), reads the app's frames ('@' to CR, bytes between frames skipped, a frame with a bad
 * checksum ignored) and answers each from its own state: a command frame '@01C' with a data frame
 * '@01D' of its readings, a password frame '@01Bpin' with '@01BOK'. Readings are raw numbers, as
 * the controller sends them; what the app last asked for is kept for tests to read.
 */
public class BikeController extends Thread {
	public volatile int intVoltage = 0;  //3 digits
	public volatile int intCurrent = 0;  //3 digits
	public volatile int intStatus1 = 0;  //1 digit
	public volatile int intStatus2 = 0;  //2 digits, 7 is the brake
	public volatile int intSpeed = 0;  //3 digits

	public volatile boolean boolLight = false;
	public volatile boolean boolThrottle = false;
	public volatile int intLevel = 0;
	public volatile int intCommandCount = 0;
	public volatile String strPassword = "1234";
	public volatile boolean boolAnswer = true;  //false: frames are read but not answered

	private InputStream inFromApp = null;
	private OutputStream outToApp = null;

	/** Starts answering on a newly connected socket's two ends. */
	public void doAttach(InputStream setInFromApp, OutputStream setOutToApp) {
		inFromApp = setInFromApp;
		outToApp = setOutToApp;
		setDaemon(true);
		start();
	}

	/** The bike goes out of range: this end of the link dies. */
	public void doStop() throws InterruptedException {
		interrupt();
		join(3000);
	}

	public void run() {
		StringBuilder strFrame = null;
		try {
			while (!isInterrupted()) {
				int intByte = inFromApp.read();
				if (intByte < 0) {
					return;
				}
				if (intByte == '@') {
					strFrame = new StringBuilder("@");
				} else if (strFrame != null && intByte == 0x0d) {
					doAnswer(strFrame.toString());
					strFrame = null;
				} else if (strFrame != null) {
					strFrame.append((char) intByte);
				}
			}
		} catch (IOException e) {
			// the app closed its end, or its thread on that end has ended
		}
	}

	private void doAnswer(String strFrame) throws IOException {
		int intLength = strFrame.length();
		if (!boolAnswer || intLength < 6 || !doGetChecksum(strFrame.substring(1, intLength - 2)).equals(strFrame.substring(intLength - 2))) {
			return;
		}
		String strBody = strFrame.substring(0, intLength - 2);
		if (strBody.startsWith("@01C") && strBody.length() == 9) {
			boolLight = strBody.charAt(4) == '1';
			boolThrottle = strBody.charAt(5) == '6';
			intLevel = Integer.parseInt(strBody.substring(6));
			intCommandCount++;
			doSend(String.format("@01D%03d%03d%01d%02d%03d", intVoltage, intCurrent, intStatus1, intStatus2, intSpeed));
		} else if (strBody.startsWith("@01Bpin") && strBody.length() == 11) {
			strPassword = strBody.substring(7);
			doSend("@01BOK");
		}
	}

	private void doSend(String strBody) throws IOException {
		outToApp.write((strBody + doGetChecksum(strBody.substring(1)) + "\r").getBytes("US-ASCII"));
		outToApp.flush();
	}

	/** XOR of the characters after '@', as two upper-case hex digits. */
	private static String doGetChecksum(String strText) {
		int intValue = 0;
		for (int intIndex = 0; intIndex < strText.length(); intIndex++) {
			intValue ^= strText.charAt(intIndex);
		}
		return String.format("%02X", intValue);
	}
}
