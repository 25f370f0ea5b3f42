/*
 * Observer-angle argument of MDSetMode, in two-degree and ten-degree variants.
 */
package com.garrolor.mdev.libmddll.api;

public enum MDObserverKey {
	MD_OKEY_2DEGREE,
	MD_OKEY_10DEGREE
}
