/*
 * Login session contract with a user id. SessionException is the error handed to
 * AuthCallback.onLoginError. UserAuth uses its subclasses NetworkException for transport failure
 * and ParseException2 for an unreadable response.
 */
package jp.co.zaltelio.sst.session;

public interface Session {
	public void load();

	public void setKey(String key);

	public void login(AuthCallback callback);

	public long getUserId();

	public boolean isLoggedIn();

	public void cancel();

	public void logout();

	@SuppressWarnings("serial")
	public class SessionException extends Exception {
		public SessionException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	@SuppressWarnings("serial")
	public class NetworkException extends SessionException {
		public NetworkException(String msg, Throwable t) {
			super(msg, t);
		}
	}

	@SuppressWarnings("serial")
	public class ParseException2 extends SessionException {
		public ParseException2(String msg, Throwable t) {
			super(msg, t);
		}
	}
}
