/*
 * Supplies a Processor through getSession, its only declared method.
 */
package jp.co.zaltelio.sst;

public interface SessionProvider {
	Processor getSession();
}
