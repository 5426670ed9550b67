/*
 * Publishes device and network facts to JavaScript as "deviceService". getInitJson takes a
 * snapshot of the device id, OS release, device name, whether a purchasing service exists, the
 * online state and the network type. onActivate subscribes to NetworkUtils' network-changed
 * signal, so each later connectivity change is pushed as a smaller update holding only networkType
 * and isOnline.
 */
package com.jalrevex.elviajero2014.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.purchasing.PurchasingServiceFactory;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.utils.DeviceUtils;
import com.jalrevex.elviajero2014.utils.NetworkType;
import com.jalrevex.elviajero2014.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService
{
    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;
    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    @Inject
    DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
    }

    @Override
    public String getName()
    {
        return "deviceService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject root = null;

        try
        {
            root = new JSONObject();
            JSONObject update = new JSONObject();
            root.put("path", getName());
            update.put("deviceId", _deviceUtils.getDeviceId());
            update.put("os", "Android " + Build.VERSION.RELEASE);
            update.put("deviceName", _deviceUtils.getDeviceName());
            // True exactly when the factory returns a non-null purchasing service.
            update.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
            update.put("isOnline", _networkUtils.isOnline());
            update.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // Reuses the device id as this field's value.
            update.put("omnitureVisitorId", _deviceUtils.getDeviceId());

            root.put("update", update);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            root = null;
        }

        return root;
    }

    @Override
    public JSONObject onActivate()
    {
        _networkChangeHandler = new Signal.Handler<NetworkInfo>()
        {
            @Override
            public void onDispatch(NetworkInfo networkInfo)
            {
                // Null info counts as offline.
                boolean isOnline = networkInfo != null && networkInfo.isConnected();

                JSONObject root = new JSONObject();
                JSONObject update = new JSONObject();

                try
                {
                  // When offline the type is forced to UNKNOWN instead of being derived from a
                  // disconnected NetworkInfo. For example, null info gives networkType as
                  // UNKNOWN's string and isOnline false.
                  update.put("networkType", isOnline ? NetworkType.getNetworkType(networkInfo).toString() : NetworkType.UNKNOWN.toString());
                  update.put("isOnline", isOnline);
                  root.put("update", update);
                }
                catch (JSONException e)
                {
                  DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }

                // Runs even after a failed put, so the update then holds whatever keys were added
                // before the exception, possibly none.
                sendUpdate(root);
            }
        };

        // Registered once, on this singleton's first activation, before the init payload is returned.
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        return super.onActivate();
    }
}
