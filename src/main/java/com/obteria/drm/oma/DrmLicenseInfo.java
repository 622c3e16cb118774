/*
 * Turns a set of license pages into readable text and hands it to a display activity.
 * showLicenseInfo first merges all licenses that share a RoId into one SMergedLicense. It then
 * orders those merged entries by their positions within the permission pages. Next it builds one
 * text block per entry from localized strings, using constructUsageString for each permission.
 * Finally it sends the blocks in an Intent. The merge map and the ordered vector are instance
 * state rebuilt on every call, and the date formatter is static and shared by all instances.
 */
package com.obteria.drm.oma;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public class DrmLicenseInfo 
{
	private static final String TAG = "DrmLicenseInfo";
	
	public String source;
	public boolean forwardLocked;			// The forward-lock flag of the OMA license
	public boolean pending;					// Whether license processing is pending
	public DrmLicensePage[] licensePages; 	// Each page of licenses holds the licenses of one permission type,
											// and each element of a page is the actual content of a license
	
	private static String displayAction = "com.obteria.providers.drm.SHOWLICENSE";
	
	// Licenses sharing one RoId, indexed by permission type
	private class SMergedLicense
	{
		/**
		 * Zero means no license of that permission type; otherwise the license's 1-based position
		 * on its page, which drives the display order.
		 */
		public int[] Ranks = new int[DrmAccess.MAX_PERMISSIONS];
		public DrmLicense[] Permissions = new DrmLicense[DrmAccess.MAX_PERMISSIONS];
		/**
		 * Set once the entry has been placed into m_LicenseVector, so the ordering loop never adds
		 * it twice.
		 */
		public boolean Added;
		/**
		 * Counts licenses merged in; ExpiredPermissions counts those among them with a nonzero
		 * ExpiredState.
		 */
		public int NumPermissions;
		public int ExpiredPermissions;
		
		public SMergedLicense()
		{
			int nCounter = 0;
			for (; nCounter < DrmAccess.MAX_PERMISSIONS; ++nCounter)
			{
				Ranks[nCounter] = 0;
			}
			
			Added = false;
			NumPermissions = 0;
			ExpiredPermissions = 0;
		}
	}
	
	/**
	 * Keyed by RoId, so licenses for the same rights object on different permission pages end up
	 * in one entry.
	 */
	private Map<Object, SMergedLicense> m_LicenseMap = new HashMap<Object, SMergedLicense>();
	
	private Vector<SMergedLicense> m_LicenseVector = new Vector<SMergedLicense>();
	
    /**
     * Static and shared, so constructUsageString resets its time zone to the device default on
     * every call before formatting.
     */
    protected	static  DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Builds one line per limit that is set, treating -1 counters and zero timestamps as absent. A
	 * license with no limit and no expired state yields the unlimited text.
	 */
	private String constructUsageString(DrmLicense curLicense) 
	{
		TimeZone tz = Calendar.getInstance().getTimeZone();

		format.setTimeZone(tz);

		StringBuffer sFormatString =  new StringBuffer();
		int strIndex;
		if (curLicense.Starts.getTime() > 0)
		{
			strIndex = DrmStringIds.IDS_SLIS_STARTS;
			sFormatString.append(Utils.getNativeString(strIndex).replaceAll("%1", format.format(curLicense.Starts)));
			sFormatString.append("\n");
		}
		
		if(curLicense.Expires.getTime() > 0)
		{
			strIndex = DrmStringIds.IDS_SLIS_EXPIRES;
			sFormatString.append(Utils.getNativeString(strIndex).replaceAll("%1", format.format(curLicense.Expires)));
			sFormatString.append("\n");
		}

		if(curLicense.Interval != -1 && curLicense.IntervalStarts.getTime() > 0)
		{
			strIndex = DrmStringIds.IDS_SLIS_INTERVAL_STARTED;
			sFormatString.append(Utils.getNativeString(strIndex).replaceAll("%1", String.valueOf(curLicense.Interval)).replaceAll("%2", format.format(curLicense.IntervalStarts)));
			sFormatString.append("\n");
		}
		else if(curLicense.Interval != -1)
		{
			strIndex = DrmStringIds.IDS_SLIS_INTERVAL_UNSTARTED;
			sFormatString.append(Utils.getNativeString(strIndex).replaceAll("%1", String.valueOf(curLicense.Interval)));
			// The seconds unit string is appended with its placeholder blanked, giving the unit
			// word after the interval number.
			sFormatString.append(Utils.getNativeString(DrmStringIds.LS_STRING_TIME_SECONDS).replaceAll("%1", ""));
			sFormatString.append("\n");
		}
		
		if(curLicense.AccumulatedLeft != -1)
		{
			strIndex = DrmStringIds.IDS_SLIS_ACCUMULATED;
			sFormatString.append(Utils.getNativeString(strIndex).replaceAll("%1", String.valueOf(curLicense.AccumulatedLeft)));
			sFormatString.append(Utils.getNativeString(DrmStringIds.LS_STRING_TIME_SECONDS).replaceAll("%1", ""));
			sFormatString.append("\n");
		}
		
		if(curLicense.CountsLeft != -1)
		{
			strIndex = DrmStringIds.IDS_SLIS_COUNTS;
			// This resource uses %1!d! and %2!d! placeholders, unlike the plain %1 used elsewhere;
			// e.g. 3 left of 5 fills them with 3 and 5.
			sFormatString.append(Utils.getNativeString(strIndex).replaceAll("%1!d!", String.valueOf(curLicense.CountsLeft)).replaceAll( "%2!d!", String.valueOf(curLicense.CountsTotal)));
			sFormatString.append("\n");
		}
		
		if(curLicense.Consumable)
		{
			strIndex = DrmStringIds.IDS_SLIS_CONSUMABLE;
			sFormatString.append(Utils.getNativeString(strIndex));
			sFormatString.append("\n");
		}
		
		if (curLicense.ExpiredState != 0)
		{
			// Parallel arrays: an ExpiredState found in aStates appends the string id at the same
			// index in aStrings, and unmatched states add nothing.
			int[] aStates = {-1, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12};
			int[] aStrings = {274, 267, 266, 273, 265, 268, 
	                     272, 275, 269,
	                     270, 271};
			int nCounter = 0;
			for (; nCounter < aStates.length; ++nCounter)
			{
				if (aStates[nCounter] == curLicense.ExpiredState)
				{
					sFormatString.append(Utils.getNativeString(aStrings[nCounter]));
					sFormatString.append("\n");
				}
			}
		}
		
		if (sFormatString.length() <= 0)
		{
			sFormatString.append(Utils.getNativeString(DrmStringIds.IDS_SLIS_UNLIMITED));
		}
		
		return sFormatString.toString();
	}
	
    /**
     * Display output generated via GUI.  
     *
     * @throws DrmException if the "context" parameter has a null value.
     * @throws IOException for internal I/O errors.
     * 
     * @param context The context of an application that is trying to display DRM info.
     */
	public void showLicenseInfo(Context context) throws DrmException, IOException
	{
		// Checked first because the context is needed both to sync localization and to start the
		// activity.
		if (context == null)
		{
			throw new DrmException(65541);
		}
		
		try
		{
			// A localization sync failure is ignored, so text is still shown with whatever strings
			// are current.
			Utils.syncLocalization(context);
		}
		catch (Exception exception)
		{
			//do nothing
		}
		
		// Cleared so that repeated calls on the same object start from an empty merge.
		m_LicenseMap.clear();
		m_LicenseVector.clear();
		// merge license items to a hashtable
		if( licensePages != null )
		{
			for (int j = 0; j < licensePages.length; ++j)
			{
				DrmLicensePage LicensePage = licensePages[j];
				
				if (LicensePage.licenses==null)
				{
					continue;
				}
				
				for (int k = 0; k < LicensePage.licenses.length; ++k)
				{
					DrmLicense psLicense = LicensePage.licenses[k];
					if (m_LicenseMap.containsKey(psLicense.RoId))
					{
						SMergedLicense tempMergeLicense = m_LicenseMap.get(psLicense.RoId);
						// A second license with the same RoId on the same page overwrites the
						// first in this slot but still increments NumPermissions.
						tempMergeLicense.Ranks[LicensePage.permission] = k + 1;
						tempMergeLicense.Permissions[LicensePage.permission] = psLicense;
						++tempMergeLicense.NumPermissions;
						if (psLicense.ExpiredState != 0)
						{
							++tempMergeLicense.ExpiredPermissions;
						}
					}
					else
					{
						SMergedLicense tempMergeLicense = new SMergedLicense();
						tempMergeLicense.Ranks[LicensePage.permission] = k + 1;
						tempMergeLicense.Permissions[LicensePage.permission] = psLicense;
						++tempMergeLicense.NumPermissions;
						if (psLicense.ExpiredState != 0)
						{
							++tempMergeLicense.ExpiredPermissions;
						}
						m_LicenseMap.put(psLicense.RoId, tempMergeLicense);
					}
				}
			}
		}
		
		// sort by rank within each permission page
		int p = 1;
		// Pass p adds every unadded entry ranked p on any page, page by page. E.g. A first on
		// play, B first on display, C second on play gives A, B on p=1, C on p=2; p=3 sees nothing
		// unadded and stops. Order among equal ranks on one page follows HashMap iteration.
		while (true)
		{
			int q = 0;
			
			for (int i = 0; i < DrmAccess.MAX_PERMISSIONS; ++i)
			{
				for (Iterator itor = m_LicenseMap.keySet().iterator(); itor.hasNext();)
				{
					SMergedLicense xTemp = m_LicenseMap.get(itor.next());
					if (!xTemp.Added)
					{
						++q;
						if (xTemp.Ranks[i] == p)
						{
							xTemp.Added = true;
							m_LicenseVector.add(xTemp);
						}
					}
				}
			}
			++p;
			// q counts unadded entries seen in this pass; each entry has at least one nonzero
			// rank, so p eventually reaches it and the loop ends.
			if (q <= 0)
			{
				break;
			}
		}
		// build display
		List<String> data = new ArrayList<String>();
	
		if (pending)
		{
			data.add(Utils.getNativeString(DrmStringIds.LS_STRING_OMA_USAGE_PENDING) + "\n" + Utils.getNativeString(DrmStringIds.LS_STRING_OMA_ERROR_LICENSE_PENDING));
		}
		int[] titles = { DrmStringIds.IDS_SLI_PLAYTEXT, DrmStringIds.IDS_SLI_DISPLAYTEXT, DrmStringIds.IDS_SLI_EXECUTETEXT, DrmStringIds.IDS_SLI_PRINTTEXT, DrmStringIds.IDS_SLI_EXPORTTEXT, DrmStringIds.IDS_SLI_EXPORTTEXT };
		if (m_LicenseVector.isEmpty())
		{
			// With no merged licenses the pending message is discarded and only the no-licenses
			// text is sent.
			data.clear();
			data.add(Utils.getNativeString(DrmStringIds.IDS_SLI_NOLICENSES));
		}
		else
		{
			for (int i = 0; i < m_LicenseVector.size(); ++i)
			{
				StringBuffer xTemp = new StringBuffer();
				SMergedLicense xMergedLicense = m_LicenseVector.elementAt(i);
				// titles is indexed by permission slot, so each block lists its permissions in
				// slot order, each with a title, an optional expired marker and its usage lines.
				for (int j = 0; j < xMergedLicense.Permissions.length; ++j)
				{
					if (xMergedLicense.Permissions[j] != null)
					{
						xTemp.append("\n");
						
						if (xMergedLicense.Permissions[j].ExpiredState != 0)
						{
							xTemp.append(Utils.getNativeString(titles[j]) + " (" + Utils.getNativeString(DrmStringIds.IDS_SLIS_EXPIRED) + ")");
						}
						else
						{
							xTemp.append(Utils.getNativeString(titles[j]));
						}
						
						xTemp.append("\n");
						xTemp.append(constructUsageString(xMergedLicense.Permissions[j]));
						xTemp.append("\n");

					}
				}
				data.add(xTemp.toString());
			}
		}
		Intent intent = new Intent(displayAction);
		// Required by Android when the caller's context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String[] data_array = new String[data.size()];
		data_array = data.toArray(data_array);
		Bundle bundle = new Bundle();
		// The display activity receives one string per merged license under the key "array".
		bundle.putStringArray("array", data_array);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
