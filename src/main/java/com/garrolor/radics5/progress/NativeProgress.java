/*
 * Adapts the Progress interface to a native progress callback: the constructor wraps the given
 * object in a ProgressProxy, and setProgress passes new values to that proxy's native method. The
 * other overrides print a line to standard output and return fixed defaults.
 */
package com.garrolor.radics5.progress;

import com.garrolor.dt.commons.progress.Progress;
import com.garrolor.radics5.proxy.ProgressProxy;

public class NativeProgress implements Progress {
	
	ProgressProxy progressProxy;

	public NativeProgress(Object progress) {
		progressProxy = new ProgressProxy(progress);
	}

	/**
	 * Highest value forwarded so far; because it starts at 0, a first call with 0 or less forwards
	 * nothing.
	 */
	private int progress = 0;
	
	public void setProgress(int progress) {
		// Only strict increases pass: calls with 10, 5, 10, 20 forward 10 and 20.
		if (this.progress < progress) {
			this.progress = progress;
			progressProxy.progress(progress);
		}
	}

	//Ignore the following methods
	@Override
	public Progress clone() {
		System.out.println("clone\n");
		return null;
	}

	@Override
	public double getPercentageComplete() {
		System.out.println("\n");
		return 0;
	}

	@Override
	public Progress getSubProgress() {
		System.out.println("\n");
		return null;
	}

	@Override
	public String getText() {
		System.out.println("\n");
		return null;
	}
	
	@Override
	public String getTextUI() {
		System.out.println("\n");
		return null;
	}
	
	@Override
	public String getUIMessage() {
		System.out.println("\n");
		return null;
	}

	@Override
	public boolean hasSubProgress() {
		System.out.println("\n");
		return false;
	}

	@Override
	public boolean isCanceled() {
		System.out.println("\n");
		return false;
	}
	
	@Override
	public boolean isFinished() {
		System.out.println("\n");
		return false;
	}

	@Override
	public boolean isIndeterminated() {
		System.out.println("\n");
		return false;
	}
	
	@Override
	public boolean isNavigationLocked() {
		System.out.println("\n");
		return false;
	}
	
	@Override
	public void setNavigationLocked(boolean locked) {
		System.out.println("\n");
	}
}
