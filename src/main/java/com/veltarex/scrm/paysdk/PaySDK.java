/*
 * Launches the POS app through a headless ResultFragment: toPayApp builds an explicit intent from
 * the order data and checks that its target exists. The fragment's onActivityResult then calls
 * onPayResult, which turns the answer into one PayListener call. The listener set last receives
 * every outcome, including launch failures.
 */
package com.veltarex.scrm.paysdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the bank's POS app (by package and activity class) with the order data, for a result, and
 * reports its answer through the PayListener. The result comes back to a small fragment added to the
 * calling activity, so the activity itself needs no extra code.
 */
public class PaySDK {
    /**
     * Package-private so that ResultFragment can tell this request's result apart from others.
     */
    static final int REQUEST_PAY = 0x5051;
    private static final String TAG_FRAGMENT = "paysdk_result";

    private final Context context;
    private PayListener payListener;

    PaySDK(Context context) {
        this.context = context;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public void toPayApp(Activity activity, String packageName, String className, Map<String, Object> data) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        if (data != null) {
            for (Map.Entry<String, Object> e : data.entrySet()) {
                // Every value is sent as a string extra, and null becomes an empty string, so each
                // key in data arrives with a value.
                intent.putExtra(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        // Checking resolution first turns a missing app into an onFail call instead of an
        // exception.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            fail("未安装收款应用，请先安装");
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG_FRAGMENT);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, TAG_FRAGMENT).commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached before startActivityForResult,
            // which a detached fragment cannot call. The tag lets later payments reuse the same
            // fragment.
            fm.executePendingTransactions();
        }
        // Set on every launch, because a fragment recreated by the system comes back with sdk null
        // and would drop its result.
        fragment.sdk = this;
        try {
            fragment.startActivityForResult(intent, REQUEST_PAY);
        } catch (RuntimeException e) {
            fail("无法打开收款应用");
        }
    }

    void onPayResult(int resultCode, Intent data) {
        // RESULT_OK with null data falls through to the last branch. Its code, -1, is not
        // RESULT_CANCELED (0), so it reports payment failed, as does any custom code such as 1.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Map<String, Object> result = new HashMap<>();
            Bundle extras = data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    result.put(key, extras.get(key));
                }
            }
            if (payListener != null) {
                payListener.onSuccess(result);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            fail("支付已取消");
        } else {
            fail("支付失败");
        }
    }

    private void fail(String msg) {
        if (payListener != null) {
            payListener.onFail(msg);
        }
    }

    public static class ResultFragment extends Fragment {
        PaySDK sdk;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_PAY && sdk != null) {
                sdk.onPayResult(resultCode, data);
            }
        }
    }
}
