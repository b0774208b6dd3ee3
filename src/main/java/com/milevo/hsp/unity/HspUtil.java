/*
 * Bridges Unity script calls to the HSP Android SDK through two static entry points, each keyed by
 * an integer function code. hspUtilGet answers at once and returns each SDK value as a String, or
 * returns null after a warning when the key has no case. hspUtilCall parses the param string into
 * a UnityMessage, reads the arguments each case needs from it, and starts the SDK operation. Most
 * cases pass an anonymous callback that builds a UnityMessage named after the event, packs the
 * results and sends it back tagged with the caller's handle. A few cases send nothing back, and
 * convertToNeloLogLevel turns the integer level sent by Unity into the SDK's log-level enum.
 */
package com.milevo.hsp.unity;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPTermsOfService;
import com.ixrorio.hsp.HSPTermsViewStyle;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PermissionsUtil;
import com.ixrorio.hsp.util.contact.AddressBookPersonalInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state, and every member is static, so Unity calls these methods without creating an
 * instance.
 */
public class HspUtil {

	/**
	 * Only cases 7, 10, 20, 21 and 24 parse param; the other keys ignore it. Keys without a case,
	 * such as 13 to 19 or 22, leave the switch, reach the warning and return null, so the Unity
	 * side must be ready for a null string.
	 */
	public static String hspUtilGet(int key, final String param)
	{
		switch(key)
		{
		case 0: return HSPUtil.getHSPVersion();
		case 1: return HSPUtil.getUniqueDeviceID();
		// Gives the default JVM locale in Locale.toString form, with language and country joined
		// by an underscore, for example en_US.
		case 2: return Locale.getDefault().toString();
		case 3: return HSPUtil.getCountryCode();
		case 4: return HSPUtil.getCarrierName();
		case 5: return HSPUtil.getCarrierCode();
		case 6: return HSPUtil.ixrorioUserAuthValidUrl();
		case 7:
		{
			UnityMessage up = new UnityMessage();
			up.setMessage(param);

			String stype = up.getStringValue();
			HSPUtil.HSPUserAuthValidType type = HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE;

			// parseInt throws NumberFormatException when the value is null or not a decimal
			// integer, so a malformed param ends the call with an exception rather than a
			// fallback. A number outside 0 to 2, for example 5, matches no case below and keeps
			// the default type set above.
			int itype = Integer.parseInt(stype);
			switch(itype)
			{
				case 0:
					type = HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE;
					break;
				case 1:
					type = HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_PAYMENT_TYPE;
					break;
				case 2:
					type = HSPUtil.HSPUserAuthValidType.HSP_TOAST_GOSTOP_REAUTH_TYPE;
					break;
			}
			// The chosen enum value, not the raw number, goes to the SDK, and its URL string is
			// returned unchanged.
			return HSPUtil.toastUserAuthValidUrl(type);
		}
		case 8: return String.valueOf(HSPMessage.isEnablePushNotification());
		// Reads the intent of the Unity player's current activity, so the answer reflects how that
		// activity was started.
		case 9: return String.valueOf(HSPUtil.isLaunchFromPush(UnityPlayer.currentActivity.getIntent()));
		case 10:
			UnityMessage up = new UnityMessage();
			up.setMessage(param);

			String serviceCode = up.getStringValue();
			// Unlike key 7, this passes the parsed string straight to the String overload of
			// toastUserAuthValidUrl, with no mapping to an enum.
			return HSPUtil.toastUserAuthValidUrl(serviceCode);
		case 11: return HSPUtil.getUsimCountryCode();
		case 12: return HSPUtil.getDeviceCountryCode();
		case 20: {
			UnityMessage unityMessage = new UnityMessage();
			unityMessage.setMessage(param);
			return String.valueOf(HSPWebClient.isSupportedURI(unityMessage.getStringValue()));
		}
		case 21: {
			UnityMessage unityMessage = new UnityMessage();
			unityMessage.setMessage(param);
			List<String> permissions = unityMessage.getStringList();
			// The whole list from param is checked in one call, and a single boolean comes back as
			// the string true or false.
			return String.valueOf(PermissionsUtil.checkPermissions(permissions));
		}
		case 23: return String.valueOf(HSPUtil.isOpenedTermsWebview());
		case 24: {
			UnityMessage unityMessage = new UnityMessage();
			unityMessage.setMessage(param);
			String message = unityMessage.getStringValue();
			return String.valueOf(PermissionsUtil.shouldShowRequestPermissionRationale(message));
		}
		case 25: {
			// A null bundle is replaced by an empty map, so the caller gets the JSON text {}
			// instead of null when no push bundle exists.
			Map<String, String> bundle = HSPUtil.getBundleLaunchedFromPush();
            if (bundle == null) {
				bundle = new HashMap<String, String>();
			}
			return String.valueOf(new JSONObject(bundle).toString());
        }
		}

		Log.w("hspUtilGet", String.format("funcKey %d is not supported.", key));
		return null;
	}

	/**
	 * Each callback captures handle and sends it with its reply so the Unity side can match a
	 * result to its request. It is declared final because the anonymous classes capture it.
	 * Unknown keys only log a warning and send no reply, so a caller waiting on the handle
	 * receives nothing.
	 */
	public static void hspUtilCall(int key, final int handle, final String param)
	{
		// Parsed once before the switch for every key, even keys that read no arguments. Each case
		// then reads its arguments from pm through the typed getters, in the order written.
		UnityMessage pm = new UnityMessage();
		pm.setMessage(param);

		switch(key)
		{
		case  2:
			// Passes the Unity player's current activity to the SDK dialog. The reply carries the
			// value from getVal, not the enum name, and a null result.
			HSPUtil.alertViewWithAgeRequirement(UnityPlayer.currentActivity, new HSPUtil.HSPAlertViewWithAgeRequirementCB() {
				@Override
				public void onCheckResult(HSPUtil.HSPAgeRequirement value)
				{
					UnityMessage message = new UnityMessage("onAgeRequirementCheck");
					message.addIntValue(value.getVal());
					message.sendInstantMessage(handle, null);
				}
			});
			break;
		case  3:
			HSPUtil.jogaWebView(new HSPUtil.HSPJogaWebViewCB() {
				@Override
				public void onResult(HSPUtil.HSPJogaResult result) {
					int value;

					// Maps the three known results to 0, 1 and 2. Any other result, null included,
					// fails every comparison and becomes -1.
					if (result == HSPUtil.HSPJogaResult.HSP_JOGA_AGREE)
					{
						value = 0;
					} else if (result == HSPUtil.HSPJogaResult.HSP_JOGA_CANCELED)
					{
						value = 1;
					} else if (result == HSPUtil.HSPJogaResult.HSP_JOGA_ALREADY_AGREED)
					{
						value = 2;
					} else
					{
						value = -1;
					}

					UnityMessage message = new UnityMessage("onJogaWebviewCheck");
					message.addIntValue(value);
					message.sendInstantMessage(handle, null);
				}
			});
			break;
		case  4:
			HSPUtil.alertViewWithToastTerms(UnityPlayer.currentActivity, new HSPUtil.HSPAlertViewWithToastTermsCB() {
				@Override
				public void onCheckResult(Boolean bToastAgree) {
					UnityMessage message = new UnityMessage("onToastTermsCheck");
					message.addBoolValue(bToastAgree);
					message.sendInstantMessage(handle, null);
				}
			});
			break;
		case 5:
			// Java evaluates arguments left to right, so the first getIntValue call feeds the
			// first parameter. Swapping the calls changes which value lands where.
			HSPUtil.getAddressBookInfos(pm.getIntValue(), pm.getIntValue(), new HSPUtil.HSPAddressBookInfosCB() {
				@Override
				public void onReceive(List<AddressBookPersonalInfo> list, HSPResult result) {
					UnityMessage message = new UnityMessage("onGetAddressBookInfos");

					// The reply is a count followed by a name and a phone number for each entry.
					// For example, two entries give 2, nameA, phoneA, nameB, phoneB. A null list
					// sends only 0, so the reader can always take the count first.
					if (list != null)
					{
						message.addIntValue(list.size());

						Iterator<AddressBookPersonalInfo> iter = list.iterator();

						while (iter.hasNext()) {
							AddressBookPersonalInfo item = iter.next();
							message.addStringValue(item.getName());
							message.addStringValue(item.getPhoneNo());
						}
					}
					else
					{
						message.addIntValue(0);
					}

					message.sendMessage(handle, result);
				}
			});
			break;
		case 6:
			HSPUtil.checkIxrorioUserAuthValid(new HSPUtil.HSPIxrorioCheckUserAuthValidCB() {
				@Override
				public void onCheckResult(HSPResult result, String token, boolean isValid) {
					UnityMessage message = new UnityMessage("onIxrorioUserAuthValid");
					// Token and validity are packed in that order, which is the same layout key 7
					// uses under its own event name.
					message.addStringValue(token);
					message.addBoolValue(isValid);
					message.sendMessage(handle, result);
				}
			});
			break;
		case 7:
			HSPUtil.checkToastUserAuthValid(new HSPUtil.HSPToastCheckUserAuthValidCB() {
				@Override
				public void onCheckResult(HSPResult result, String token, boolean isValid) {
					UnityMessage message = new UnityMessage("onToastUserAuthValid");
					message.addStringValue(token);
					message.addBoolValue(isValid);
					message.sendMessage(handle, result);
				}
			});
			break;
		case 8:
			// Arguments are read as a long, then a string, then a map, in left-to-right order. The
			// reply holds only the result.
			HSPMessage.sendPushNotification(pm.getLongValue(), pm.getStringValue(), pm.getMap(), new HSPMessage.HSPSendPushNotificationCB() {
				@Override
				public void onPushNotificationSend(HSPResult result) {
					UnityMessage message = new UnityMessage("onPushNotificationSend");
					message.sendMessage(handle, result);
				}
			});
			break;
		case 9:
			// Needs no SDK callback. The boolean from setPushNotification becomes a success result
			// or a fixed error result here, and the reply is sent before this method returns.
			boolean bOK = HSPMessage.setPushNotification(pm.getBoolValue());
			HSPResult result = null;
			if (bOK)
			{
				result = HSPResult.getSuccessResult("MASHUP");
			}
			else
			{
				result = HSPResult.getResult("MASHUP", 61441);
			}

			UnityMessage message = new UnityMessage("onPushNotificationSet");
			message.sendMessage(handle, result);
			break;
		case 10:
			// Sends nothing back, so handle goes unused for this key, as it does for keys 11, 15,
			// 24 and 25.
			com.ixrorio.hsp.HSPBip.reportGameLogData(pm.getStringValue(), pm.getMap());
			break;
		case 11:
			com.ixrorio.hsp.HSPBip.reportLog(pm.getStringValue(), pm.getStringValue());
			break;
		case 12:
			HSPUtil.getMyPhoneNumber(new HSPUtil.HSPMyPhoneNumberCB() {
				@Override
				public void onReceive(String phoneNumber, HSPResult result) {
					UnityMessage message = new UnityMessage("onGetMyPhoneNumber");

					message.addStringValue(phoneNumber);

					message.sendMessage(handle, result);
				}
			});
			break;
		case 13:
			HSPUtil.registerMyPhoneNumber(new HSPUtil.HSPRegisterPhoneNumberCB() {
				@Override
				public void onReceive(HSPResult result) {
					// Keys 13, 14 and 29 all reply with the onCompleted event, so only the handle
					// tells them apart on the Unity side.
					UnityMessage message = new UnityMessage("onCompleted");
					message.sendMessage(handle, result);
				}
			});
			break;
		case 14:
			HSPUtil.showDevicePossessionWebView(new HSPUtil.HSPRegisterPhoneNumberCB() {
				@Override
				public void onReceive(HSPResult result) {
					UnityMessage message = new UnityMessage("onCompleted");
					message.sendMessage(handle, result);
				}
			});
			break;
		case 15:
			// Both strings are read in argument order and passed to the SDK, and no reply is sent.
			HSPUtil.sendSMSToPhoneNumber(pm.getStringValue(), pm.getStringValue());
			break;
		case 16:
			HSPUtil.getAddressBookInfosCount(new HSPUtil.HSPAddressBookInfosCountCB() {
				@Override
				public void onReceive(int value, HSPResult result) {
					UnityMessage message = new UnityMessage("onGetAddressBookInfosCount");
					message.addIntValue(value);
					message.sendMessage(handle, result);
				}
			});
			break;

		case 17:
			HSPUtil.getRegisteredPhoneNumberByMemberNo(pm.getLongValue(), new HSPUtil.HSPPhoneNumberCB() {
				@Override
				public void onReceive(String phoneNumber, HSPResult result) {
					UnityMessage message = new UnityMessage("onGetRegisteredPhoneNumberByMemberNo");
					message.addStringValue(phoneNumber);
					message.sendMessage(handle, result);
				}
			});
			break;
		case 20:
			HSPWebClient.process(pm.getStringValue(), new HSPWebClient.HSPWebClientCB() {
				@Override
				public void onResult(String value, HSPResult result) {
					UnityMessage message = new UnityMessage("onWebClientProcess");
					message.addStringValue(value);
					message.sendMessage(handle, result);
				}
			});
			break;
		case 21:
			com.ixrorio.hsp.HSPBip.reportGameMetaInfo(pm.getStringValue(), pm.getMap(), new HSPBip.HSPReportGameMetaInfoCB() {
				@Override
				public void onGameMetaInfoReport(HSPResult result) {
					UnityMessage message = new UnityMessage("onGameMetaInfoReport");
					message.sendMessage(handle, result);
				}
			});
			break;
		case 22:
			com.ixrorio.hsp.HSPBip.reportInflowStep(pm.getIntValue(), new HSPBip.HSPReportInflowStepCB() {
				@Override
				public void onInflowStepReport(HSPResult result) {
					UnityMessage message = new UnityMessage("onInflowStepReport");
					message.sendMessage(handle, result);
				}
			});
			break;
		case 23:
			com.ixrorio.hsp.HSPBip.reportConnectedInfo(new HSPBip.HSPReportConnectedInfoCB() {
				@Override
				public void onConnectedInfoReport(HSPResult result) {
					UnityMessage message = new UnityMessage("onConnectedInfoReport");
					message.sendMessage(handle, result);
				}
			});
			break;
		case 24:
			// Reads an int level and then four strings, in that order. The level goes through
			// convertToNeloLogLevel, so an unknown value becomes ERROR.
			com.ixrorio.hsp.HSPBip.reportNeloLog(convertToNeloLogLevel(pm.getIntValue()),
					pm.getStringValue(), pm.getStringValue(), pm.getStringValue(), pm.getStringValue());
			break;
		case 25:
			// Follows the same pattern as key 24, but with two strings after the level.
			com.ixrorio.hsp.HSPBip.reportNeloStabilityIndex(convertToNeloLogLevel(pm.getIntValue()),
					pm.getStringValue(), pm.getStringValue());
			break;
		case 26:
			HSPMessage.alertAdPushAgreement(UnityPlayer.currentActivity, new HSPMessage.HSPAlertAdPushAgreementCB() {
				@Override
				public void onCheckResult(Boolean bTerms, Boolean bAdPush, HSPResult result) {
					// Keys 26, 27 and 28 share this event name and the same two-flag layout, terms
					// first and then ad push.
					UnityMessage message = new UnityMessage("onAdPushAgreement");

					message.addBoolValue(bTerms);
					message.addBoolValue(bAdPush);

					message.sendMessage(handle, result);
				}
			});
			break;
		case 27:
			// The three getBoolValue calls run in statement order, so the packed flags must arrive
			// as gender, birthday, phone.
			boolean genderVisible = pm.getBoolValue();
			boolean birthdayVisible = pm.getBoolValue();
			boolean phoneVisible = pm.getBoolValue();
			HSPMessage.setAdPushAgreement(UnityPlayer.currentActivity, genderVisible, birthdayVisible, phoneVisible, new HSPMessage.HSPAlertAdPushAgreementCB() {
				@Override
				public void onCheckResult(Boolean bTerms, Boolean bAdPush, HSPResult result) {
					UnityMessage message = new UnityMessage("onAdPushAgreement");

					message.addBoolValue(bTerms);
					message.addBoolValue(bAdPush);

					message.sendMessage(handle, result);
				}
			});
			break;
		case 28:
			HSPMessage.getAdPushAgreement(new HSPMessage.HSPAlertAdPushAgreementCB() {
				@Override
				public void onCheckResult(Boolean bTerms, Boolean bAdPush, HSPResult result) {
					UnityMessage message = new UnityMessage("onAdPushAgreement");

					message.addBoolValue(bTerms);
					message.addBoolValue(bAdPush);

					message.sendMessage(handle, result);
				}
			});
			break;
		case 29:
			// request Permissions.
			List<String> list = pm.getStringList();
			PermissionsUtil.requestPermissions(list, new PermissionsUtil.HSPPermissionCB() {
				@Override
				public void onReceive(HSPResult result) {
					UnityMessage message = new UnityMessage("onCompleted");
					message.sendInstantMessage(handle, result);
				}
			});
			break;
		case 30:
			// A single bool chooses the orientation. Key 35 calls the showTermsView overload that
			// takes a style instead.
			boolean isOrientationLandscape = pm.getBoolValue();
			HSPUtil.showTermsView(UnityPlayer.currentActivity, isOrientationLandscape, new HSPUtil.HSPShowTermsViewCB() {
				@Override
				public void onCheckResult(Boolean terms) {
					UnityMessage message = new UnityMessage("onShowTermsView");
					message.addBoolValue(terms);
					// This callback has no SDK result object, so null is sent as the result. Keys
					// 30, 31 and 35 all reply with onShowTermsView.
					message.sendInstantMessage(handle, null);
				}

  			});
			break;
		case 31:
			HSPUtil.showAdPushAgreementView(UnityPlayer.currentActivity, new HSPUtil.HSPShowTermsViewCB() {
				@Override
				public void onCheckResult(Boolean adPush) {
					UnityMessage message = new UnityMessage("onShowTermsView");
					message.addBoolValue(adPush);
					message.sendInstantMessage(handle, null);
				}
			});
			break;
		case 32:
			List<String> categoryList = pm.getStringList();
			List<String> answerList = pm.getStringList();
			List<String> firstDateList = pm.getStringList();
			List<String> modDateList = pm.getStringList();
			List<HSPTermsOfService>termsOfServiceList = new ArrayList<HSPTermsOfService>();

			// The parallel lists are indexed by the size of categoryList, so the answer, first-date
			// and mod-date lists must each have at least as many entries. A shorter list throws
			// IndexOutOfBoundsException before anything is sent.
			// An empty categoryList yields an empty list, and the SDK is still called.
			for (int i = 0; i < categoryList.size(); i++) {
				HSPTermsOfService temp = new HSPTermsOfService();
				temp.category = categoryList.get(i);
				// Only the exact, case-sensitive string Y counts as agreement. y, N or any other
				// text gives false, and a null entry throws NullPointerException because equals is
				// called on it.
				if (answerList.get(i).equals("Y")) {
					temp.answer = true ;
				} else {
					temp.answer = false;
				}
				temp.firstDate = firstDateList.get(i);
				temp.modDate = modDateList.get(i);
				termsOfServiceList.add(temp);
			}
			HSPUtil.setTermsOfService(termsOfServiceList, new HSPUtil.HSPTermsOfServiceCB() {
				@Override
				public void onReceive(List<HSPTermsOfService> termsOfServiceList, HSPResult result) {
					UnityMessage message = new UnityMessage("onSetTermsOfService");

					// Each item is sent as category, answer flag, first date and mod date, after a
					// leading count. A null date is sent as an empty string, so every item always
					// takes four fields. A null list sends only 0.
					if (termsOfServiceList != null) {
						message.addIntValue(termsOfServiceList.size());
						Iterator<HSPTermsOfService> iter = termsOfServiceList.iterator();
						while (iter.hasNext()) {
							HSPTermsOfService item = iter.next();
							message.addStringValue(item.category);
							message.addBoolValue(item.answer);
							if (item.firstDate != null) {
								message.addStringValue(item.firstDate);
							} else {
								message.addStringValue("");
							}
							if (item.modDate != null) {
								message.addStringValue(item.modDate);
							} else {
								message.addStringValue("");
							}
						}
					} else {
						message.addIntValue(0);
					}
					message.sendInstantMessage(handle, result);
				}
			});
			break;
		case 33:
			HSPUtil.getTermsOfService(new HSPUtil.HSPTermsOfServiceCB() {
				@Override
				public void onReceive(List<HSPTermsOfService> termsOfServiceList, HSPResult result) {
					UnityMessage message = new UnityMessage("onGetTermsOfService");

					// Uses the same layout as the reply for key 32, so one reader on the Unity
					// side can parse both events.
					if (termsOfServiceList != null) {
						message.addIntValue(termsOfServiceList.size());
						Iterator<HSPTermsOfService> iter = termsOfServiceList.iterator();
						while (iter.hasNext()) {
							HSPTermsOfService item = iter.next();
							message.addStringValue(item.category);
							message.addBoolValue(item.answer);
							if (item.firstDate != null) {
								message.addStringValue(item.firstDate);
							} else {
								message.addStringValue("");
							}
							if (item.modDate != null) {
								message.addStringValue(item.modDate);
							} else {
								message.addStringValue("");
							}
						}
					} else {
						message.addIntValue(0);
					}
					message.sendInstantMessage(handle, result);
				}
			});
			break;
		case 34:
			PermissionsUtil.showApplicationSettings(new PermissionsUtil.HSPApplicationSettingsCB() {
				@Override
				public void onCheckResult(HSPResult result) {
					UnityMessage message = new UnityMessage("onShowApplicationSettings");
					message.sendInstantMessage(handle, result);
				}
			});
			break;
		case 35 :
			// Maps the style index sent from Unity to an HSPTermsViewStyle; unknown values fall back to PUSH_ONLY.
			int styleVal = pm.getIntValue();
			HSPTermsViewStyle termsViewStyle = HSPTermsViewStyle.PUSH_ONLY;
			switch (styleVal) {
				case 0:
					termsViewStyle = HSPTermsViewStyle.TERMS_THIRDPARTY_PUSH;
					break;
				case 1:
					termsViewStyle = HSPTermsViewStyle.TERMS_PUSH;
					break;
				case 2:
					termsViewStyle = HSPTermsViewStyle.TERMS_THIRDPARTY;
					break;
				case 3:
					termsViewStyle = HSPTermsViewStyle.TERMS_ONLY;
					break;
				case 4:
					termsViewStyle = HSPTermsViewStyle.PUSH_ONLY;
					break;

				case 5:
					termsViewStyle = HSPTermsViewStyle.TERMS_IXRORIO_THIRDPARTY_PUSH;
					break;
				case 6:
					termsViewStyle = HSPTermsViewStyle.TERMS_IXRORIO_PUSH;
					break;
				case 7:
					termsViewStyle = HSPTermsViewStyle.TERMS_IXRORIO_THIRDPARTY;
					break;
				case 8:
					termsViewStyle = HSPTermsViewStyle.TERMS_IXRORIO;
					break;
				case 9:
					termsViewStyle = HSPTermsViewStyle.TERMS_BI_PUSH;
					break;
				case 10:
					termsViewStyle = HSPTermsViewStyle.TERMS_BI;
					break;
				case 11:
					termsViewStyle = HSPTermsViewStyle.TERMS_IXRORIO_BI_PUSH;
					break;
			}
			// Uses the style chosen above. The reply has the same event, bool and null result as
			// key 30.
			HSPUtil.showTermsView(UnityPlayer.currentActivity, termsViewStyle, new HSPUtil.HSPShowTermsViewCB() {
				@Override
				public void onCheckResult(Boolean terms) {
					UnityMessage message = new UnityMessage("onShowTermsView");
					message.addBoolValue(terms);
					message.sendInstantMessage(handle, null);
				}
			});
			break;

		case 36:
			Map<String, String> params = pm.getMap();
			// Keys 36 and 37 reply with the same event and layout, a token with the result.
			HSPUtil.requestToastUserAuthValidToken(params, new HSPUtil.HSPToastUserAuthValidWebViewCB() {
				@Override
				public void onCheckResult(HSPResult result, String token) {
					UnityMessage message = new UnityMessage("onToastUserAuthValidToken");
					message.addStringValue(token);
					message.sendInstantMessage(handle, result);
				}
			});
			break;
		case 37:
			// The URL is read before the map, so the caller must pack it first.
			String url = pm.getStringValue();
			Map<String, String> urlParams = pm.getMap();
			HSPUtil.requestToastUserAuthValidToken(url, urlParams, new HSPUtil.HSPToastUserAuthValidWebViewCB() {
				@Override
				public void onCheckResult(HSPResult result, String token) {
					UnityMessage message = new UnityMessage("onToastUserAuthValidToken");
					message.addStringValue(token);
					message.sendInstantMessage(handle, result);
				}
			});
			break;

		case 38:
			HSPUtil.checkUnderGDPRPolicy(new HSPUtil.HSPCheckUnderGDPRPolicyCB() {
				@Override
				public void onReceive(boolean agreed, HSPResult result) {
					UnityMessage message = new UnityMessage("onCheckUnderGDPRPolicy");
					message.addBoolValue(agreed);
					message.sendInstantMessage(handle, result);
				}
			});
			break;
		case 39:
			HSPUtil.showGDPRWebView(new HSPUtil.HSPGDPRWebViewCB() {
				@Override
				public void onReceive(HSPResult result) {
					UnityMessage message = new UnityMessage("onShowGDPRWebView");
					message.sendInstantMessage(handle, result);
				}
			});
			break;

		default:
			Log.w("hspUtilCall", String.format("funcKey %d is not supported.", key));
		}
	}

	/**
	 * Levels 0 to 4 map in order to DEBUG, INFO, WARN, ERROR and FATAL. Any other value, such as
	 * -1 or 7, falls through to ERROR, the same as level 3.
	 */
	private static HSPBip.HSPNeloLogLevel convertToNeloLogLevel(int level)
	{
		if (level == 0) {
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_DEBUG;
		} else if (level == 1) {
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_INFO;
		} else if (level == 2) {
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_WARN;
		} else if (level == 3) {
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR;
		} else if (level == 4) {
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_FATAL;
		} else {
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR;
		}
	}
}
