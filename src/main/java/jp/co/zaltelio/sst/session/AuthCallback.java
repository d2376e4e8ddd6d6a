/*
 * Receives the outcome of Session.login; both methods pass the session itself.
 */
package jp.co.zaltelio.sst.session;

public interface AuthCallback {
	public void onLoginSuccess(Session auth);

	public void onLoginError(Session auth, Session.SessionException exception);
}
