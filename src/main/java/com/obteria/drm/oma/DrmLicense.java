/*
 * Plain public fields hold one license's dates, interval, remaining counts, accumulated time and
 * expiry state, with no logic, so callers read and write them directly.
 */
package com.obteria.drm.oma;

import java.util.Date;

/**
 * One license of a permission page, as DrmLicenseInfo reads it.
 */
public class DrmLicense {
	/** Licenses that share this id are shown as one entry. */
	public String RoId;
	/** A time of 0 or less means the date is unset. */
	public Date Starts;
	public Date Expires;
	public Date IntervalStarts;
	/** -1 means none. */
	public long Interval;
	public long AccumulatedLeft;
	public int CountsLeft;
	public int CountsTotal;
	public boolean Consumable;
	/** 0, or one of the DrmAccess EXPIRED_* values. */
	public int ExpiredState;
}
