package com.jalrevex.elviajero2014.entitlement;

import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.DeviceUtils;
import com.jalrevex.elviajero2014.utils.HttpUtils;
import com.jalrevex.elviajero2014.utils.UriUtils;
import com.google.common.base.Strings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * A service that retrieves an entitlement token from the direct entitlement endpoint.
 * Supports direct entitlement versions 1 and 2.
 * </p>
 * <p>
 * The username and password of a user account are sent to the service and a
 * token is returned in the response.
 * </p>
 */
@Singleton
public class DirectEntitlementService {
	private HttpUtils _httpUtils;
	private SettingsService _settingsService;
	private DeviceUtils _deviceUtils;
	private DirectEntitlementParser _xmlParser;

	/**
	 * <p>
	 * Initializes a new instance of the {@link DirectEntitlementService} class.
	 * </p>
	 */
	@Inject
	public DirectEntitlementService (
			SignalFactory signalFactory,
			HttpUtils httpUtils,
			SettingsService settingsService,
			DeviceUtils deviceUtils,
			DirectEntitlementParser xmlParser) {
		_httpUtils = httpUtils;
		_settingsService = settingsService;
		_deviceUtils = deviceUtils;
		_xmlParser = xmlParser;
	}

	/**
	 * <p>
	 * Gets a direct entitlement token for the specified username and password.
	 * </p>
	 * 
	 * @return The {@link DirectEntitlementResponse}, never null.
	 *  <ul>
	 *  <li>An unsuccessful HTTP response sets only the response's HTTP code.</li>
	 *  <li>If no request was made, the HTTP code stays -1.</li>
	 *  </ul>
	 */
	public DirectEntitlementResponse getToken (String username, String password) throws Exception {
		HttpURLConnection connection = null;
		
		DirectEntitlementResponse result = new DirectEntitlementResponse (); 

		// Both credentials are required. Otherwise no request is made and the default response
		// with code -1 is returned.
		if (!Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password)) {
			List<NameValuePair> params = new ArrayList<NameValuePair> ();
			// Versions other than 1 and 2 add no credentials and send only the common parameters
			// by GET.
			int version = _settingsService.getInteger("Endpoints/DirectEntitlementVersion");
			String sendData = null;
			String method = "GET";
			
			if (version == 1) {
				// Send the credentials as request parameters.
				params.add(new BasicNameValuePair("emailAddress", username));
				params.add(new BasicNameValuePair("password", password));
			} else if (version == 2) {
				// Version 2 sends the XML payload as a POST body instead of putting credentials in
				// the parameters.
				method = "POST";
				sendData = _xmlParser.createCredentialsPayload(username, password);
			}

			// Add common parameters for all versions.
			params.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
			params.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
			params.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
			
			try {
				String baseUrl = _settingsService.getString("Endpoints/DirectEntitlement");
				
				if (!Strings.isNullOrEmpty(baseUrl)) {
					List headers = new ArrayList ();
					// This asks for XML, the only format parseSignInResponse reads.
					headers.add(new BasicHeader("Accept", "application/xml"));
					
					connection = _httpUtils.createConnection(
							UriUtils.combinePathParts(baseUrl, "/SignInWithCredentials"),
							params,
							sendData,
							headers,
							"application/xml",
							method,
							0L);
					
					if (connection != null) {
						connection.connect();
						
						int httpResponseCode = connection.getResponseCode();
						if (HttpUtils.isHttpSuccessful(httpResponseCode)) {
							// The parsed response replaces the default entirely. Its
							// httpResponseCode comes from the XML "result" element, or stays -1 if
							// that is absent.
							result = _xmlParser.parseSignInResponse(connection.getInputStream());
						} else {
							// Only the status code is recorded. Token and errorCode stay null.
							result.httpResponseCode = httpResponseCode;
							DpsLog.e(DpsLogCategory.ENTITLEMENT,
									"Unsuccessful response code [%d] received from direct entitlement server.",
									httpResponseCode);
						}
					} else {
						DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", baseUrl);
					}
				} else {
					DpsLog.e(DpsLogCategory.ENTITLEMENT,
							"direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");
				}
			} finally {
				// Disconnecting in finally releases the connection even when connect or parsing
				// throws.
				if (connection != null) {
					connection.disconnect();
				}
			}
			
			// This keeps the never-null contract even if the parser returns null.
			if (result == null) {
				result = new DirectEntitlementResponse ();
			}
		} else {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
		}
		
		return result;
	}
}
