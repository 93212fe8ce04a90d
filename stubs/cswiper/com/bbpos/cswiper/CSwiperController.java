/*
 * Stand-in for the card reader's SDK (a device that cannot be had here). It answers the calls that the
 * app makes with the callbacks that a reader gives, posted on the main thread like a real reader's.
 * It encrypts nothing: the PIN block and track 2 travel as given.
 * Which reader is plugged in and which card is swiped come from system properties:
 *   cswiper.ksn  - the plugged reader's KSN; empty = no reader (default FFFF9876543210E00001)
 *   cswiper.card - the card number the next swipe reads; empty = no card is swiped (default 6222021234567890123)
 */
package com.bbpos.cswiper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CSwiperController {

	public enum CSwiperControllerState {
		STATE_IDLE, STATE_RECORDING
	}

	public enum DecodeResult {
		DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
	}

	/** The callbacks a reader gives. */
	public interface CSwiperStateChangedListener {
		void onCardSwipeDetected();

		void onDecodeCompleted(HashMap<String, String> decodeData);

		void onDecodeError(DecodeResult decodeResult);

		void onWaitingForCardSwipe();

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onNoDeviceDetected();

		void onWaitingForDevice();

		void onApduResponseReceived(String apduResponse);

		void onBatchApduResponseReceived(HashMap<Integer, String> apduResponses);

		void onGetKsnCompleted(String ksn);

		void onError(int errorCode, String message);

		void onInterrupted();

		void onTimeout();

		void onReturnEPBFromViPOS(String epb);

		void onReturnPinPadMappingFromViPOS(String pinPadMapping);
	}

	private static CSwiperController instance;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CSwiperStateChangedListener listener;
	private CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
	private boolean deleted = false;

	private CSwiperController(CSwiperStateChangedListener listener) {
		this.listener = listener;
	}

	public static CSwiperController createInstance(Context context, CSwiperStateChangedListener listener) {
		instance = new CSwiperController(listener);
		return instance;
	}

	public static CSwiperController getInstance() {
		return instance;
	}

	public CSwiperControllerState getCSwiperState() {
		return state;
	}

	/** The stand-in's reader is plugged or not for the whole run, so there are no plug events. */
	public void setDetectDeviceChange(boolean detect) {
	}

	private static String ksn() {
		return System.getProperty("cswiper.ksn", "FFFF9876543210E00001");
	}

	private static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	/** Delivers a callback on the main thread unless the reader was deleted or is not plugged. */
	private void post(final Runnable callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (deleted) {
					return;
				}
				if (ksn().isEmpty()) {
					state = CSwiperControllerState.STATE_IDLE;
					listener.onNoDeviceDetected();
				} else {
					callback.run();
				}
			}
		});
	}

	public void getCSwiperKsn() {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onGetKsnCompleted(ksn());
			}
		});
	}

	/** The challenge 0084000008 gets 8 random bytes; any other command (a key) is accepted. */
	public void exchangeAPDU(final String apdu) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onApduResponseReceived(("0084000008".equals(apdu) ? randomHex(8) : "") + "9000");
			}
		});
	}

	/** Command "14" returns the PIN block it was given; "15" returns the MAC of its data. */
	public void batchExchangeAPDU(HashMap<Integer, String[]> apdus) {
		final HashMap<Integer, String> responses = new HashMap<Integer, String>();
		for (Map.Entry<Integer, String[]> e : apdus.entrySet()) {
			String type = e.getValue()[0];
			String command = e.getValue()[2];
			if ("14".equals(type)) {
				responses.put(e.getKey(), command.substring(10) + "9000");
			} else {
				responses.put(e.getKey(), mac(command.substring(10)) + "9000");
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onBatchApduResponseReceived(responses);
			}
		});
	}

	/** XOR of the data's 8-byte blocks, as 16 hex digits. */
	private static String mac(String hex) {
		long mac = 0;
		for (int i = 0; i + 16 <= hex.length(); i += 16) {
			mac ^= Long.parseUnsignedLong(hex.substring(i, i + 16), 16);
		}
		return String.format("%016X", mac);
	}

	private final Runnable swipe = new Runnable() {
		@Override
		public void run() {
			String card = System.getProperty("cswiper.card", "6222021234567890123");
			if (card.isEmpty() || state != CSwiperControllerState.STATE_RECORDING) {
				return;
			}
			listener.onCardSwipeDetected();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("maskedPAN", card.substring(0, 6) + "******" + card.substring(card.length() - 4));
			data.put("encTrack2", card + "=49121010000000000000");
			data.put("randomNumber", randomHex(8));
			state = CSwiperControllerState.STATE_IDLE;
			listener.onDecodeCompleted(data);
		}
	};

	public void startCSwiperWithRandomNumber(String random) {
		state = CSwiperControllerState.STATE_RECORDING;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onWaitingForCardSwipe();
				post(swipe);
			}
		});
	}

	public void stopCSwiper() {
		state = CSwiperControllerState.STATE_IDLE;
	}

	public void deleteCSwiper() {
		state = CSwiperControllerState.STATE_IDLE;
		deleted = true;
	}
}
