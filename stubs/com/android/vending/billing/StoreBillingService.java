/*
 * Stand-in for the Play Store's side of in-app billing, which cannot run here. It answers as the
 * store does for a player who has bought nothing: product details with their price, and no buy
 * screen (billing unavailable). Only a test's own call to setOwned makes it report a SKU as owned.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class StoreBillingService extends IInAppBillingService.Stub {

	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private final String price;
	private final Set<String> ownedSkus = new HashSet<String>();

	public StoreBillingService(String price) {
		this.price = price;
	}

	public void setOwned(String sku) {
		ownedSkus.add(sku);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				JSONObject detail = new JSONObject();
				detail.put("productId", sku);
				detail.put("type", type);
				detail.put("price", price);
				details.add(detail.toString());
			}
		} catch (JSONException e) {
			throw new RemoteException(e.getMessage());
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", ownedSkus.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE);
		return result;
	}
}
