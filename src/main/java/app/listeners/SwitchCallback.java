/*
 * Serves two roles: an activity-result callback that casts each result to ActivityResult whatever
 * kind holds, and a function that maps a BillingDataSource SKU state to a Boolean.
 */
package app.listeners;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import online.dalvalor.billing.BillingDataSource;

public final class SwitchCallback implements ActivityResultCallback, androidx.arch.core.util.Function {
	public final int kind;

	public SwitchCallback(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onActivityResult(Object result) {
		// A result that is not an ActivityResult throws ClassCastException in every branch.
		switch (kind) {
			case 0:
				ActivityResult result0 = (ActivityResult) result;
				break;
			case 1:
				ActivityResult result1 = (ActivityResult) result;
				result1.getClass();
				break;
			default:
				ActivityResult result2 = (ActivityResult) result;
				result2.getClass();
				break;
		}
	}

	@Override
	public final Object apply(Object arg) {
		BillingDataSource.SkuState skuState = (BillingDataSource.SkuState) arg;
		// Returns true only for SKU_STATE_PURCHASED_AND_ACKNOWLEDGED; every other state, and null,
		// gives false.
		return skuState == BillingDataSource.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
	}
}
