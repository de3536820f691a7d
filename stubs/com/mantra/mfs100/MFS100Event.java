package com.mantra.mfs100;

/** Stand-in for the Mantra MFS100 SDK's device event listener (see MFS100). */
public interface MFS100Event {

	void OnDeviceAttached(int vid, int pid, boolean hasPermission);

	void OnDeviceDetached();

	void OnHostCheckFailed(String err);
}
