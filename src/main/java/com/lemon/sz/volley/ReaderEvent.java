/*
 * Carries a load outcome; new events start as Status_None.
 */
package com.lemon.sz.volley;

public class ReaderEvent {

	public enum Status {
		Status_None, Status_OK, Status_Failure
	};

	public Status mStatus = Status.Status_None;

	public Status getStatus() {
		return mStatus;
	}
}
