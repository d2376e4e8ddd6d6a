/*
 * Builds a Reader from a sample rate and a channel count.
 */
package jp.co.zaltelio.sst;

public interface PlayerFactory {
	Reader createPlayer(int sampleRate, int channelCount);
}
