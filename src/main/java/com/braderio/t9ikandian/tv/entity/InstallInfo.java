package com.braderio.t9ikandian.tv.entity;

/**
 * Install state kept per key in DownloadManagerService.installInfoMap.
 */
public class InstallInfo {
}
