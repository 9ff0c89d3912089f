/*
 * Loads the native "screenProjection" library when the class loads and declares native calls that
 * start and stop the DMR. restart stops it, waits three seconds, then starts it again with the
 * configuration that StartDMRForPlatinum last stored. The remaining static methods pass playback,
 * seek, volume and mute calls through to the UpnpManager singleton, returning its position and
 * volume values.
 */
package com.rendara.tvservice.upnp;

import android.util.Log;

import com.braderio.t9ikandian.module.upnp.UpnpManager;

public class TVUpnp {
	// to load library
	static {
		System.loadLibrary("screenProjection");
	}
	
	private static String TVUpnp_TAG = "TVUpnp";
	/**
	 * Static so that the static restart can reuse it; it stays null until StartDMRForPlatinum has
	 * been called.
	 */
	private static String m_startAndroidInfo = null;
	public native int SetCurrentMode(int mode);
	public static native int StartDMR(String configure);
	public static native int StopDMR();
	public void StartDMRForPlatinum(String startAndroidInfo){
		m_startAndroidInfo = startAndroidInfo;
		StartDMR(m_startAndroidInfo);
	}
	public static native void RestartPlatinum();
	public static void restart(){
		StopDMR();
		try {
			// Sleeps three seconds between StopDMR and StartDMR on the calling thread; if
			// interrupted, the stack trace is printed and the restart still goes ahead.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		StartDMR(m_startAndroidInfo);
	}
	
	public static void push(String url){
		// Every pushed URL is written to the log at error level.
		Log.e(TVUpnp_TAG, "we have catch the push string " + url);
		UpnpManager.getInstance().push(url);
	}
	
	public static void seek(long position){
		UpnpManager.getInstance().seekTo(position);
	}
	
	public static void resume(){
		UpnpManager.getInstance().resume();
	}
	
	public static void pause(){
		UpnpManager.getInstance().pause();
	}
	
	public static void stop(){
		UpnpManager.getInstance().stop();
	}
	
	public static long position(){
		return UpnpManager.getInstance().getPosition();
	}
	
	public static float currentVolume(){
		return UpnpManager.getInstance().getCurrentVolume();
	}
	
	public static void setStreamVolume(int index){
		UpnpManager.getInstance().setVolume(index);
	}
	
	public static int maxVolume(){
		return UpnpManager.getInstance().getMaxVolume();
	}
	
	public static void setStreamMute(boolean mute){
		UpnpManager.getInstance().setMute(mute);
	}
}
