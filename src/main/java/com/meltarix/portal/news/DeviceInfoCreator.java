/*
 * Builds a JSON string that describes the device, app and user for the news tab. It holds API
 * level, app version, network name, screen size, platform, hardware names, orientation, paid or
 * free level, hashed account ids and the advertising id. The constructor caches the display
 * metrics, a targeting helper and the application component. Each call to getDeviceInfosForNewsTab
 * reads the current values through them and serializes a new object.
 */
package com.meltarix.portal.news;

import android.os.Build;
import android.util.DisplayMetrics;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.ads.DeviceTargetingHelper;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.injection.ApplicationComponent;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.mail.BuildConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DeviceInfoCreator {


    private static final String APPVERS_INFO = "appvers";

    private static final String APILEVEL_INFO = "apilevel";

    private static final String NET_INFO = "net";

    private static final String SCREENSIZEWIDTH_INFO = "screensizewidth";

    private static final String SCREENSIZEHEIGHT_INFO = "screensizeheight";

    private static final String PLATFORM_INFO = "d";

    private static final String DEVICE_INFO = "hw";

    private static final String ORIENTATION_INFO = "orientation";

    private static final String USERLEVEL_INFO = "userlevel";

    private static final String DEVICE_AD_ID = "device-idfa";

    private static final String HASHED_ACCOUNT_IDS = "hids";

    private static final String USER_LEVEL_INFO_FREE = "free";

    private static final String USER_LEVEL_INFO_PAY = "pay";

    private static final String PLATFORM_VALUE = "android";

    private final DisplayMetrics metrics;

    private final DeviceTargetingHelper deviceTargetingHelper;

    private final ApplicationComponent applicationComponent;

    private final MailApplication mailApplication;

    /**
     * The display metrics object, the targeting helper and the component provider are fetched once
     * here and reused by every later call.
     */
    public DeviceInfoCreator(final MailApplication mailApplication, final ConnectivityManagerWrapper connectivityManagerWrapper) {
        super();
        this.metrics = mailApplication.getResources().getDisplayMetrics();
        this.deviceTargetingHelper = new DeviceTargetingHelper(mailApplication, connectivityManagerWrapper);
        this.applicationComponent = ComponentProvider.getApplicationComponent();
        this.mailApplication = mailApplication;
    }

    /**
     * @return a JSON with all needed information about the device
     */
    public String getDeviceInfosForNewsTab() {
        final JSONObject jsonObject = new JSONObject();

        // Read before the try block, so the paid state is fixed before any key is written.
        boolean adFreeCustomer = this.applicationComponent.getPayMailManager().isAdFreeCustomer();

		try {
            jsonObject.put(APILEVEL_INFO, Build.VERSION.SDK_INT);
            jsonObject.put(APPVERS_INFO, BuildConfig.VERSION_NAME);
            jsonObject.put(NET_INFO, deviceTargetingHelper.getActiveNetworkName());
			// Width and height are stored as strings, while apilevel goes in as a number. A
			// 1080-pixel width becomes "1080".
			jsonObject.put(SCREENSIZEWIDTH_INFO, String.valueOf(metrics.widthPixels));
			jsonObject.put(SCREENSIZEHEIGHT_INFO, String.valueOf(metrics.heightPixels));
			jsonObject.put(PLATFORM_INFO, PLATFORM_VALUE);
			// The three build fields are joined with single spaces, in the order device, model,
			// product.
			jsonObject.put(DEVICE_INFO, Build.DEVICE + " " + Build.MODEL + " " + Build.PRODUCT);
			jsonObject.put(ORIENTATION_INFO, deviceTargetingHelper.getOrientation());
			// Ad-free customers are reported as "pay" and everyone else as "free".
			jsonObject.put(USERLEVEL_INFO, adFreeCustomer ? USER_LEVEL_INFO_PAY : USER_LEVEL_INFO_FREE);
			jsonObject.put(HASHED_ACCOUNT_IDS, new JSONArray(getHashedAccountIds()));
			jsonObject.put(DEVICE_AD_ID, mailApplication.getAdvertisingId());

		} catch (final JSONException e) {
		    Timber.e(e, "Error creating device info json");
		}

        Timber.v("Generated device infos: %s", jsonObject.toString());
		return jsonObject.toString();
    }

	/**
	 * Returns one hashed id per stored account, in the order the preferences list them. With no
	 * accounts it returns an empty list, which becomes an empty JSON array.
	 */
	private List<String> getHashedAccountIds() {
		List<String> hashedAccountIds = new ArrayList<>();

		for (Account account : applicationComponent.getPreferences().getAccounts()) {
			hashedAccountIds.add(account.getHashedAccountId());
		}

		return hashedAccountIds;
	}

}
