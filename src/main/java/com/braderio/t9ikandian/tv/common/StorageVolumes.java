/*
 * Gets the mounted storage volume paths by calling StorageManager's getVolumePaths through
 * reflection. The method is looked up once in the constructor. getVolumePaths returns null when
 * the context was null, the lookup failed, or the call threw.
 */
package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageVolumes {

	private Context context;
	private StorageManager storageManager;
	private Method getVolumePathsMethod;

	public StorageVolumes(Context context) {
		this.context = context;
		if (this.context != null) {
			storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
			try {
				// getMethod finds only public methods. When none matches, the field stays null and
				// every later query returns null.
				getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	public String[] getVolumePaths() {
		String[] paths = null;
		if (getVolumePathsMethod == null) {
			return paths;
		}
		try {
			paths = (String[]) getVolumePathsMethod.invoke(storageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return paths;
	}
}
