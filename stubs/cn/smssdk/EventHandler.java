// Stand-in for Mob's SMSSDK (not served by any registry): receives the results of SMSSDK's calls.
package cn.smssdk;

public class EventHandler {
	/** One result: event is an SMSSDK.EVENT_*, result SMSSDK.RESULT_COMPLETE or else an error. */
	public void afterEvent(int event, int result, Object data) {
	}
}
