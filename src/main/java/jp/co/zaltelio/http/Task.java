/*
 * Empty marker type that listener callbacks receive to identify which request finished.
 */
package jp.co.zaltelio.http;

public interface Task {
}
