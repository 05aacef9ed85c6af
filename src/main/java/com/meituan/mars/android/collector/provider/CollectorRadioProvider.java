/*
 * Reads the serving cell's identity for the first SIM from the phone's TelephonyManager. It tries
 * the standard cell-location call, then the cell-info list, then two reflectively named methods,
 * and stops at the first result that passes cgiUseful. The constructor must run first, because
 * getSim1Cgi and cgiUseful use the telephony manager and context it stores. getCgi turns the first
 * readable cell-info entry into a GsmCellLocation or CdmaCellLocation.
 */
package com.meituan.mars.android.collector.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.meituan.mars.android.collector.LocationCollector;
import com.meituan.mars.android.collector.utils.Reflect;
import com.meituan.mars.android.collector.utils.Utils;

import java.util.List;

public class CollectorRadioProvider {

	TelephonyManager telephonyManager = null;
	Context ctx = null;

	/**
	 * Starts at -1; only cgiUseful writes it, setting 9 when it rejects a location, and nothing
	 * shown resets it.
	 */
	int cgiType = -1;

	public CollectorRadioProvider() {
		super();
		ctx = LocationCollector.getMyContext();
		telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns 9 for airplane mode or null input and 1 for GSM. Any other location gets 2 whenever
	 * the CdmaCellLocation class loads, without checking the argument's own type; 9 comes back
	 * only if that lookup throws.
	 */
	public int getCellLocT(CellLocation iCellLocation, Context ctx){
		if(Utils.airPlaneModeOn(ctx)){
			return 9;
		}

		if(iCellLocation == null)
			return 9;

		if(iCellLocation instanceof GsmCellLocation)
			return 1;

		try{
			java.lang.Class.forName("android.telephony.cdma.CdmaCellLocation");
			return 2;
		} catch(Exception e){Utils.printE(e);}
		return 9;
	}

	/**
	 * Each later source is tried only when the current candidate fails cgiUseful. The last
	 * candidate is returned even when it fails, so callers can receive null or an invalid
	 * location.
	 */
	@SuppressLint("MissingPermission")
    public CellLocation getSim1Cgi(){
		Utils.writeCat("cgi|get sim1");
		if(telephonyManager == null)
			return null;
		CellLocation iCellLocation = null;
		try{
			iCellLocation = telephonyManager.getCellLocation();
		}catch(Exception e){}// ignored; the other sources below are tried next
		if(cgiUseful(iCellLocation)){
			Utils.writeCat("cgi|sim1#1");
			return iCellLocation;
		}
		try{
			// A missing getAllCellInfo is logged under the "e" tag, and the candidate from
			// getCellLocation is kept.
			List<?> ginfor = (List<?>)Reflect.invokeMethod(telephonyManager, "getAllCellInfo");
			iCellLocation = getCgi(ginfor);
		}catch(NoSuchMethodException e){Utils.writeCat("cgi|sim1 ⊗ getAllCellInfo", true, "e");
		}catch(Exception e){Utils.printE(e);}
		if(cgiUseful(iCellLocation)){
			Utils.writeCat("cgi|sim1#2");
			return iCellLocation;
		}
		try{
			Object obj = Reflect.invokeMethod(telephonyManager, "getCellLocationExt", 1);
			// A null result leaves the previous candidate in place rather than clearing it.
			if(obj != null)
				iCellLocation = (CellLocation)obj;
		}catch(NoSuchMethodException e){Utils.writeCat("cgi|sim1 ⊗ getCellLocationExt", true, "e");
		}catch(Exception e){Utils.printE(e);}
		if(cgiUseful(iCellLocation)){
			Utils.writeCat("cgi|sim1#3");
			return iCellLocation;
		}
		try{
			Object obj = Reflect.invokeMethod(telephonyManager, "getCellLocationGemini", 1);
			if(obj != null){
				iCellLocation = (CellLocation)obj;
			}
		}catch(NoSuchMethodException e){Utils.writeCat("cgi|sim1 ⊗ getCellLocationGemini", true, "e");
		}catch(Exception e){Utils.printE(e);}
		if(cgiUseful(iCellLocation)){
			Utils.writeCat("cgi|sim1#4");
		}
		return iCellLocation;
	}

	private boolean cgiUseful(CellLocation cL){
		if(cL == null)
			return false;
		boolean res = true;
		// Classifies with Utils.getCellLocT, not the method above, so type codes 1 and 2 come from
		// that helper.
		switch(Utils.getCellLocT(cL, ctx)){
			case 1:
				GsmCellLocation mCellLoc = (GsmCellLocation)cL;
				// Example: lac 4660 with cid 0 fails, because cid 0 is excluded; lac 70000 fails
				// because it exceeds 65535.
				res = ((mCellLoc.getLac() != -1) &&
						(mCellLoc.getLac() != 0) &&
						(mCellLoc.getLac() <= 65535) &&
						(mCellLoc.getCid() != -1) &&
						(mCellLoc.getCid() != 0) &&
						(mCellLoc.getCid() != 65535) &&
						(mCellLoc.getCid() < 268435455));
				int ci = mCellLoc.getCid();
				// These cell ids are only logged; they do not change the result.
				if(ci == 8 || ci == 10 || ci == 33)
					Utils.writeCat("cgi|fake");
				break;
			case 2:
				// If any reflective call throws, res stays true.
				try{
					// a failed reflective lookup leaves the location treated as usable
					res = (Reflect.invokeIntMethod(cL, "getSystemId") > 0) &&
							(Reflect.invokeIntMethod(cL, "getNetworkId") >= 0) &&
							(Reflect.invokeIntMethod(cL, "getBaseStationId") >= 0);
				}catch(Exception e){Utils.printE(e);}
				break;
			default:
				res = true;
				break;
		}
		// Every rejection overwrites cgiType with 9 as a side effect of the check.
		if(!res){
			cgiType = 9;
			Utils.writeCat("cgi|illegal", true, "w");
		}
		return res;
	}

	/**
	 * Applies the same lac and cid ranges as the GSM case to a neighbouring cell, but does not
	 * touch cgiType.
	 */
	public boolean cgiUseful(NeighboringCellInfo nC){
		if(null == nC)
			return false;
		boolean res1 = (nC.getLac() != -1) &&
				(nC.getLac() != 0) &&
				(nC.getLac() <= 65535) &&
				(nC.getCid() != -1) &&
				(nC.getCid() != 0) &&
				(nC.getCid() != 65535) &&
				(nC.getCid() < 268435455);
		return res1;
	}

    /**
     * Returns null for a null or empty list, and also when no entry is read successfully.
     */
    private CellLocation getCgi(List<?> cellInfoList){
		CellLocation cellLocation;
		if(cellInfoList != null && !cellInfoList.isEmpty()){
			GsmCellLocation mCellLoc = null;
			CdmaCellLocation m2CellLoc = null;
			ClassLoader loader  = ClassLoader.getSystemClassLoader();
			int T = 0;
			for(int i = 0; i < cellInfoList.size(); i++ ){
				Object obj = cellInfoList.get(i);
				if(obj == null)
					continue;
				try{
					Class<?> CellInfoGsm = loader.loadClass("android.telephony.CellInfoGsm");
					Class<?> CellInfoWcdma = loader.loadClass("android.telephony.CellInfoWcdma");
					Class<?> CellInfoLte = loader.loadClass("android.telephony.CellInfoLte");
					Class<?> CellInfoCdma = loader.loadClass("android.telephony.CellInfoCdma");
					if(CellInfoGsm.isInstance(obj))
						T = 1;
					else if(CellInfoWcdma.isInstance(obj))
						T = 2;
					else if(CellInfoLte.isInstance(obj))
						T = 3;
					else if(CellInfoCdma.isInstance(obj))
						T = 4;
					else
						T = 0;
					// Entries of unrecognised cell-info types are skipped.
					if(T <= 0)
						continue;
					Object cellInfo = null;
					if(T == 1)
						cellInfo = CellInfoGsm.cast(obj);
					else if(T == 2)
						cellInfo = CellInfoWcdma.cast(obj);
					else if(T == 3)
						cellInfo = CellInfoLte.cast(obj);
					else if(T == 4)
						cellInfo = CellInfoCdma.cast(obj);
					Object cellIdentity = Reflect.invokeMethod(cellInfo,"getCellIdentity");
					if(null == cellIdentity){
						continue;
					}
					int SYSID = 0,NID = 0,BID = 0, lac= 0, cid	= 0;
					// setCellLocationData takes base station id, latitude, longitude, system id
					// and network id in that order.
					if(T == 4){
						m2CellLoc = new CdmaCellLocation();
						SYSID = Reflect.invokeIntMethod(cellIdentity, "getSystemId");
						NID = Reflect.invokeIntMethod(cellIdentity, "getNetworkId");
						BID = Reflect.invokeIntMethod(cellIdentity, "getBasestationId");
						int Lng = Reflect.invokeIntMethod(cellIdentity, "getLongitude");
						int Lat = Reflect.invokeIntMethod(cellIdentity, "getLatitude");
						m2CellLoc.setCellLocationData(BID, Lat, Lng, SYSID, NID);
					}else{
						// For LTE, the tracking area code and cell identity are stored in the GSM
						// lac and cid slots.
						if(T == 3){
							lac = Reflect.invokeIntMethod(cellIdentity, "getTac");
							cid = Reflect.invokeIntMethod(cellIdentity, "getCi");
						}else{
							lac =Reflect.invokeIntMethod(cellIdentity, "getLac");
							cid = Reflect.invokeIntMethod(cellIdentity, "getCid");
						}
						mCellLoc = new GsmCellLocation();
						mCellLoc.setLacAndCid(lac, cid);
					}
					if(T == 1)
						Utils.writeCat("gsm@",lac,"&",cid);
					else if(T == 2)
						Utils.writeCat("wcdma@",lac,"&",cid);
					else if(T == 3)
						Utils.writeCat("lte@",lac,"&",cid);
					else if(T == 4)
						Utils.writeCat("cdma@", SYSID, "&", NID, "&", BID);
					// the first cell read without error is used
					break;
				}catch(Exception e){Utils.printE(e);}
			}
			// T holds the type of the last entry examined. A location object is only built on the
			// path that breaks out of the loop, so a loop that finishes without breaking yields
			// null.
			if(T == 4)
				cellLocation = m2CellLoc;
			else
				cellLocation = mCellLoc;
		}else
			cellLocation = null;
		return cellLocation;
	}
}
