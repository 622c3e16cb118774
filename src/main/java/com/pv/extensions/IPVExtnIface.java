package com.pv.extensions;

import android.os.Parcel;

/**
 * Public Interface to PV Extension. Make sure to deinit all extension
 * interfaces in case of abnormal finalize. All Pv extension proxies will
 * implement this class.
 */
public interface IPVExtnIface
{

    /**
     * Must succeed before newRequest, which writes the handle this call obtains.
     */
    public void QueryExtnInterface(String sExtnIfaceName) throws InstantiationException;

    public void Release() throws IllegalAccessException, IllegalStateException;

    public void finalize() throws Throwable;

    /**
     * Returns a new Parcel for sending in the request. The Parcel should have
     * the destination handle but api value not added. The api value has to be
     * added by the extension interface. The reply shall always be the standard
     * PV API reply Parcel with the first value being an integer Error code
     */
    public Parcel newRequest();
}
