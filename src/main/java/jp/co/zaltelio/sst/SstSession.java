/*
 * Runs one matching session. start moves it from idle to running and opens a player from the
 * factory, with this object as the player's listener. The player's callbacks then forward progress
 * and errors, and each decoded frame is parsed into MatchingData for the result listener. cancel
 * returns the session to idle and releases the player, after which onData ignores frames, so the
 * same session can be started again.
 */
package jp.co.zaltelio.sst;

import android.os.Handler;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.co.zaltelio.log.Logger;
import jp.co.zaltelio.sst.data.MatchingData;
import jp.co.zaltelio.sst.data.MatchingDataParser;

/**
 * コンテンツマッチング実行のセッションを扱うクラス
 * 
 *
 */
public class SstSession implements Player.Listener, Processor {
	/**
	 * デフォルトコンストラクタ
	 */
	public SstSession() {
		this.decoderFactory = new DecoderConfigurator();
	}

	/**
	 * Only STATE_INIT and STATE_RUNNING occur, and start and cancel are synchronized, so a second
	 * start while running returns false.
	 */
	private int state = STATE_INIT;

	private static final int STATE_INIT = 0;
	private static final int STATE_RUNNING = 1;
	/**
	 * When not -1, this volume replaces the one chosen by the factory on every stream startStream
	 * opens.
	 */
	private int preset = -1;
	private Handler handler;
	private Processor.ResultListener listener;
	private PlayerFactory decoderFactory;
	private Player audioStream;

	private boolean startStream(int sampleRate, int volume) {
		audioStream = decoderFactory.createPlayer(sampleRate, volume);
		audioStream.setListener(this);
		if (this.preset != -1) {
			audioStream.setVolume(this.preset);
		}
		return audioStream.prepare(handler);
	}

	/**
	 * A second call does nothing, because the field is set to null after the first release.
	 */
	private void releaseStream() {
		if (audioStream != null) {
			audioStream.release();
			audioStream = null;
		}
	}

	@Override
	synchronized public void cancel() {
		if (state != STATE_INIT) {
			state = STATE_INIT;
			releaseStream();
			handler = null;
		}
	}

	@Override
	public void onProgress(float completionRate) {
		if (listener != null) {
			listener.onProgress(completionRate);
		}
	}

	@Override
	public void onError(Player.PlayerException e) {
		if (listener != null) {
			listener.onError(new Processor.ProcessException(e));
		}
	}

	/**
	 * フレームイベントを受け取るリスナーを登録する
	 * 
	 * @param l
	 */
	@Override
	public void setListener(Processor.ResultListener l) {
		this.listener = l;
	}

	/**
	 * onGetSstAudioBytes フレームのデータを抽出した際に呼び出される
	 * 
	 * @param bytes
	 */
	@Override
	public void onData(byte[] bytes) {
		if (state != STATE_RUNNING) {
			return;
		}

		Logger.info("onGetSstAudioBytes ", toHex(bytes));
		MatchingData data = null;
		try {
			data = MatchingDataParser.parse(bytes);
		} catch (MatchingDataParser.DataException e) {
			// A frame that fails to parse is dropped without telling the listener.
			return;
		}
		if (listener != null) {
			listener.onFrame(data);
		}
	}

	@Override
	synchronized public boolean start(Handler handler, int sampleRate, int volume) {
		if (state != STATE_INIT) {
			return false;
		}
		state = STATE_RUNNING;
		this.handler = handler;
		// A stream that fails to prepare leaves the session idle, so a later start can try again.
		boolean started = startStream(sampleRate, volume);
		if (!started) {
			cancel();
		}
		return started;
	}

	String toHex(byte[] bytes) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two lowercase hex digits and a space, so {0x0A, 0xFF} gives "0a ff
			// ".
			pw.printf("%02x ", bytes[i] & 0xff);
		}
		return sw.toString();
	}
}
