package com.braderio.t9ikandian.model;

/**
 * A running app found by the speed-up scan and listed on the speed-up screen.
 */
public class RunningAppInfo {
}
