/*
 * Builds the Reader used for playback, filling any sample rate or volume the caller passes as -1
 * with a default picked from the device model index. createPlayer hands both values to
 * selectConfig, which holds all the logic. Models outside the listed cases get 32000 and volume 6.
 */
package jp.co.zaltelio.sst;

/**
 *
 * モデル毎の最適化設定を保持するクラス
 * 
 *
 */
public class DecoderConfigurator implements PlayerFactory {
	/**
	 * デフォルトコンストラクタ
	 */
	public DecoderConfigurator() {
	}

	@Override
	public Reader createPlayer(int sampleRate, int volume) {
		return selectConfig(sampleRate, volume);
	}

	/**
	 * Starts from 48000 and 5, and cases that set only one value keep the other starting value:
	 * model 56 gets 44100 and 5, models 3 and 10 keep 48000 with volume 6, and models 67 and 79
	 * get 32000 with 5.
	 */
	static Reader selectConfig(int sampleRate, int volume) {
		int defaultSampleRate = 48000;
		int defaultVolume = 5;
		// 端末モデルごとに既定のサンプリングレートとボリュームを選ぶ
		switch (DeviceModels.getModelIndex()) {
		case -1:
		case 12:
		case 28:
		case 40:
		case 41:
		case 48:
		case 49:
		case 63:
		case 69:
		case 81:
		case 89:
		case 90:
		case 91:
		case 92:
		case 100:
		case 107:
		case 119:
		case 129:
		case 135:
		case 143:
		case 152:
		case 157:
		case 169:
		case 171:
		case 172:
		case 194:
		case 195:
		case 196:
			defaultSampleRate = 44100;
			defaultVolume = 6;
			break;

		case 2:
		case 19:
		case 144:
		case 164:
		case 170:
		case 189:
			defaultSampleRate = 32000;
			defaultVolume = 1;
			break;

		case 3:
		case 10:
			defaultVolume = 6;
			break;

		case 4:
		case 6:
		case 16:
			defaultVolume = 0;
			break;

		case 13:
		case 22:
		case 24:
		case 25:
		case 26:
		case 27:
		case 30:
		case 31:
		case 33:
		case 36:
		case 42:
		case 43:
		case 50:
		case 75:
		case 82:
		case 104:
		case 117:
		case 120:
		case 122:
		case 145:
		case 160:
		case 174:
			defaultSampleRate = 32000;
			defaultVolume = 0;
			break;

		case 21:
		case 61:
			defaultSampleRate = 44100;
			defaultVolume = 1;
			break;

		case 56:
			defaultSampleRate = 44100;
			break;

		case 64:
			defaultSampleRate = 44100;
			defaultVolume = 0;
			break;

		case 67:
		case 79:
			defaultSampleRate = 32000;
			break;

		default:
			defaultSampleRate = 32000;
			defaultVolume = 6;
			break;
		}

		// Only -1 means use the default, and any other value, including 0, passes through
		// unchanged, so selectConfig(-1, 3) on model 64 gives 44100 and 3.
		if (sampleRate == -1) {
			sampleRate = defaultSampleRate;
		}
		if (volume == -1) {
			volume = defaultVolume;
		}

		Reader reader = new Reader();
		reader.setSampleRate(sampleRate);
		reader.setVolume(volume);
		return reader;
	}

}
