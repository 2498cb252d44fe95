/*
 * Talks to the card server's JSON API and mirrors its data into the tables served by CardProvider.
 * Most calls go through requestJson, which has buildRequest make a form or multipart body (adding
 * token, uuid, locale and version), posts it with sendRequest, and parses the reply. Callers then
 * read "code", "msg" or "result" and turn the reply into a Bundle, a result model or provider
 * writes. The sync methods (syncCards, syncFlags, syncCategories, syncOnlineCards, getFeedsByType,
 * getCoupons, getAllPosts, syncNews) write server data into local tables, mostly through
 * applyBatch. Every request blocks on the network, so callers must run it off the main thread.
 */
package com.synera.cards.client.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.SparseArray;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.models.CardInfo;
import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.models.ContactInfo;
import com.synera.cards.client.models.CustomerDetail;
import com.synera.cards.client.models.CustomerProfile;
import com.synera.cards.client.models.ItemSummary;
import com.synera.cards.client.models.ListResult;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.models.PaymentMethod;
import com.synera.cards.client.models.ResultList;
import com.synera.cards.client.models.Reward;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.models.ShipmentMethod;
import com.synera.cards.client.models.SummaryResult;
import com.synera.cards.client.models.TaskResult;
import com.synera.cards.client.models.TokenInfo;
import com.synera.cards.client.models.Transaction;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.services.CardSyncAdapterService;
import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.megold.R;

import helpers.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardRepository {

	/**
	 * Maps a whole-number price to the code that sendPaymentSms appends to the SMS destination.
	 * SparseArray.get returns null for a price that has no entry.
	 */
	public final static SparseArray priceCodes;

	static {
		priceCodes = new SparseArray();
		priceCodes.put(10, "501");
		priceCodes.put(20, "502");
		priceCodes.put(30, "503");
		priceCodes.put(49, "504");
		priceCodes.put(79, "507");
		priceCodes.put(99, "509");
		priceCodes.put(149, "514");
	}

	/**
	 * Each key array pairs by position with the value array a call passes to buildRequest. Only as
	 * many keys as there are values are sent, so a call leaves out trailing optional parameters by
	 * passing fewer values, and a value array must never be longer than its keys.
	 */
	private static final String[] updateParams = { "update", "lat", "lon" };
	private static final String[] feedParams = { "card_id", "app", "to",
			"from" };
	private static final String[] cardFilterParams = { "card_id", "filter",
			"to", "from" };
	private static final String[] rangeParams = { "to", "from" };
	private static final String[] feedActionParams = { "feed_id", "action",
			"comment", "image" };
	/**
	 * With null values, as syncNews passes them, buildRequest takes its bare branch and sends only
	 * token, uuid, locale and version.
	 */
	private static final String[] emptyParams = {};
	private static final String[] searchParams = { "category", "offset",
			"keyword", "mode", "lat", "lon" };
	private static final String[] searchNoModeParams = { "category", "offset",
			"keyword", "lat", "lon" };
	/**
	 * In getOnlineCards' forYou branch the third value, "featured", lands on the mode key.
	 */
	private static final String[] categoryModeParams = { "category", "offset",
			"mode", "lat", "lon" };
	private static final String[] keywordModeParams = { "category", "offset",
			"keyword", "mode", "lat", "lon" };
	private static final String[] categoryModeNearParams = { "category",
			"offset", "mode", "lat", "lon" };
	private static final String[] categoryLocationParams = { "category",
			"offset", "lat", "lon" };
	private static final String[] cardIdParams = { "card_id" };
	private static final String[] cardPassParams = { "card_id", "pass" };
	private static final String[] cardCommentParams = { "card_id", "comment",
			"image" };
	private static final String[] cardActionParams = { "card_id", "action" };
	/**
	 * custom_id carries clientId, which is the same id that goes into the User-Agent header.
	 */
	private static final String[] versionParams = { "version", "os", "custom_id" };
	private static final String[] pushParams = { "service", "push_token",
			"custom_id" };
	/**
	 * loginThirdParty always sends "fb" as service and passes its own service argument as appid.
	 */
	private static final String[] loginParams = { "access_token", "user",
			"service", "model", "device_name", "os_version", "appid" };
	private static final String[] codeParams = { "code", "feed_id" };
	private static final String[] cardFilterOnlyParams = { "card_id", "filter" };
	private static final String[] confirmPointParams = { "tid", "status" };
	private static final String[] usePointProductParams = { "pp_id", "card_id",
			"thaiid", "creditcardid" };
	private static final String[] privateCardParams = { "card_id", "totp" };
	private static final String[] subscribeTicketParams = { "serial", "card_id" };
	private static final String[] couponIdParams = { "coupon_id" };
	private static final String[] addPointTicketParams = { "serial", "card_id" };
	private static final String[] qrVerifyParams = { "card_id" };
	private static final String[] postCommentsParams = { "pid", "to", "from" };
	private static final String[] postCommentDeleteParams = { "cid", "action" };
	private static final String[] rewardsParams = { "card_id" };
	private static final String[] referrerParams = { "card_id",
			"referrer_code" };
	private static final String[] plasticBindParams = { "card_id",
			"card_barcode", "profile" };
	private static final String[] unbindPlasticParams = { "card_id",
			"card_barcode" };
	private static final String[] customIdParams = { "custom_id", "updated" };
	private static final String[] creditsParams = { "card_id" };
	private static final String[] creditsUsageParams = { "card_id", "cdid" };
	private static final String[] creditsPriceParams = { "card_id", "cdid" };
	private static final String[] creditOrderParams = { "card_id", "cdid",
			"cdpid" };
	private static final String[] promptpayParams = { "promptpay" };
	private final String[] cardKeywordParams = { "card_id", "offset",
			"keyword" };
	private final String[] cardOffsetParams = { "card_id", "offset" };
	private final String[] cardCategoryKeywordParams = { "card_id", "offset",
			"category", "keyword" };
	private final String[] cardFortryParams = { "card_id", "fortry" };
	private final String[] cartUpdateParams = { "card_id", "product_id",
			"amount", "time" };
	private final String[] placeOrderParams = { "card_id", "note",
			"payment_method", "shipping_method", "shipping_address" };
	private final String[] ordersParams = { "card_id" };
	private final String[] orderDetailParams = { "card_id", "order_id" };
	private final String[] productCategoryParams = { "card_id" };
	private final String[] reorderParams = { "card_id", "order_id" };
	private final Context context;
	private final String baseUrl;
	/**
	 * Read once in the constructor and used for image URLs and the login request. buildRequest
	 * reads the preference again on each call.
	 */
	private final String deviceUuid;
	/**
	 * The id from CardUtils.getDebugAppId, sent as custom_id and as the second field of the
	 * User-Agent header.
	 */
	private final String clientId;
	/**
	 * syncFlags reassigns this field from the same context, which gives the same resolver the
	 * constructor stored.
	 */
	private ContentResolver resolver;
	/**
	 * Null until login succeeds on this instance. getToken prefers this field over the account
	 * token.
	 */
	private String token = null;

	/**
	 * url is the base that requestJson puts in front of every API path. On the first run,
	 * loadOrCreateUuid also stores the device id in preferences.
	 */
	public CardRepository(Context context, String url) {
		this.baseUrl = url;
		this.context = context;
		this.resolver = context.getContentResolver();
		this.deviceUuid = loadOrCreateUuid(context);
		this.clientId = CardUtils.getDebugAppId(context);
	}

	/**
	 * Asks the server to delete each comment of the feed that is marked mdelete=1 in the comment
	 * table. The local rows are not touched here; getPostComments clears all of the feed's
	 * comments afterwards when its reload succeeds.
	 */
	private void deletePendingComments(String feedId) {
		Uri uri = CardProvider.postCommentUri;

		String whereClause = " feed_id like ? and mdelete=1";
		String[] whereArgs = new String[1];
		whereArgs[0] = feedId;

		String[] projection = new String[1];
		projection[0] = "_id";

		Cursor cursor = resolver
				.query(uri, projection, whereClause, whereArgs, null);
		while (cursor != null && cursor.moveToNext()) {
			String commentId = cursor.getString(cursor.getColumnIndex("_id"));
			Bundle info = new Bundle();
			// The try sits inside the loop, so a reply that fails to parse for one comment does
			// not stop the requests for the rest.
			try {
				JSONObject json = requestJson("/v2_update_post_comment",
						postCommentDeleteParams, new String[] { commentId,
								"delete" });
				if (json != null && json.getString("result").contentEquals(
						"Success")) {
					info.putBoolean("status", true);
				}
			} catch (JSONException e) {
				info.putBoolean("status", false);
				e.printStackTrace();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lower-case hex digits, or null only if UTF-8 or MD5
	 * is unavailable. Passwords for login and subscribeOnlineCard, and the image ids in saveCards,
	 * are hashed this way.
	 */
	private String md5Hex(String str) {
		try {
			byte[] bytesOfMessage = str.getBytes("UTF-8");
			byte[] hash = MessageDigest.getInstance("MD5").digest(
					bytesOfMessage);

			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking gives a value from 0 to 255, so each byte prints as exactly two digits.
				// For example, byte -1 becomes 255 and prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String searchByKeyword(String keyword, double lat, double lon) {
		final String url;
		// Coordinates of 300 or more count as no position, and the query is then sent without lat
		// and lon. limit=1 asks for a single match.
		if (lat < 300 && lon < 300) {
			url = String
					.format("https://search.synera.com/mapsearch/json/search?locale=th&lat=%f&lon=%f&keyword=%s&span=360&limit=1&key=YOUR_MAP_API_KEY&version=2",
							lat, lon, Uri.encode(keyword));
		} else {
			url = String
					.format("https://search.synera.com/mapsearch/json/search?locale=th&keyword=%s&span=360&limit=1&key=YOUR_MAP_API_KEY&version=2",
							Uri.encode(keyword));
		}

		// A null body makes sendRequest issue a GET. The raw reply text, or null on failure, goes
		// back unparsed.
		return sendRequest(url, null);
	}

	public String searchByTag(String tag, double lat, double lon) {
		final String url;
		// Works like searchByKeyword but filters by tag. The tag is URI-encoded, and coordinates
		// of 300 or more are left out.
		if (lat < 300 && lon < 300) {
			url = String
					.format("https://search.synera.com/mapsearch/json/search?locale=th&lat=%f&lon=%f&tag=%s&span=360&limit=1&key=YOUR_MAP_API_KEY&version=2",
							lat, lon, Uri.encode(tag));
		} else {
			url = String
					.format("https://search.synera.com/mapsearch/json/search?locale=th&tag=%s&span=360&limit=1&key=YOUR_MAP_API_KEY&version=2",
							Uri.encode(tag));
		}

		return sendRequest(url, null);
	}

	/**
	 * Sets the description comment of a card and returns "Success", the server's msg, or the
	 * network error text.
	 */
	public String addCardComment(String cardId, String comment, String image) {
		try {
			JSONObject json;
			// The image value is a local file path. buildRequest sends it as a file part because
			// this path always uses a multipart body. Without an image, only two values go out and
			// the image key is left out.
			if (image != null) {
				json = requestJson("/v2_add_card_comment", cardCommentParams,
						new String[] { cardId, comment, image });
			} else {
				json = requestJson("/v2_add_card_comment", cardCommentParams,
						new String[] { cardId, comment });
			}

			if (json == null) {
				return context.getResources().getString(
						R.string.MSG_NETWORK_ERROR);
			}

			// On success the comment is copied into the local card_description and an
			// action_update_card broadcast goes out, so screens showing the card can refresh. A
			// reply without "msg" throws and gives the network error text.
			if (json.getString("msg").contentEquals("Success")) {
				ContentValues cardValues = new ContentValues();
				cardValues.put("card_description", comment);
				resolver.update(CardProvider.cardsUri, cardValues,
						"card_id LIKE ?", new String[] { cardId });
				CardUtils
						.sendBroadcast(context, context
								.getResources().getString(
										R.string.action_update_card));
				return "Success";
			} else {
				return json.getString("msg");
			}
		} catch (JSONException e) {
			return context.getResources().getString(R.string.MSG_NETWORK_ERROR);
		}
	}

	/**
	 * The token from this instance's last successful login wins. Otherwise the account-based
	 * lookup in getAccountToken decides.
	 */
	public String getToken() {
		if (this.token != null) {
			return this.token;
		}
		return CardRepository.getAccountToken(this.context);
	}

	/**
	 * Reads the stored id each time instead of the deviceUuid field. Once the id is stored, both
	 * give the same value.
	 */
	public String getDeviceUuid() {
		return CardRepository.loadOrCreateUuid(context);
	}

	/**
	 * True only when both "result" and "msg" are "Success". No parameters are passed, so
	 * buildRequest's bare branch still sends token, uuid, locale and version.
	 */
	public boolean logout() {
		try {
			JSONObject json = this.requestJson("/v2_logout", null, null);

			if (json != null
					&& json.getString("result").contentEquals("Success")
					&& json.getString("msg").contentEquals("Success")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Asks the sync framework to run at once (expedited, manual, force) for the first account of
	 * the app's type. With no account, nothing is requested.
	 */
	public void requestSync() {
		AccountManager am = AccountManager.get(context);
		Account accounts[] = am.getAccountsByType(context.getResources()
				.getString(R.string.account_type));
		if (accounts.length > 0) {
			Bundle extras = new Bundle();
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
			String account_authority = context.getResources().getString(
					R.string.account_authority);
			ContentResolver.requestSync(accounts[0], account_authority, extras);
		}
	}

	/**
	 * Sends the card state changed on the device to the server in three passes. A flag of U, P or
	 * D becomes unpin, pin or delete. mnoti 1 becomes nonoti and 2 becomes noti. mhide 1 becomes
	 * unhide and 2 becomes hide. Server replies are not checked. saveCards writes mnoti and mhide
	 * back as 0 when it rewrites an online card.
	 */
	public void syncFlags() {
		resolver = this.context.getContentResolver();

		// Leaves out rows whose flag is null or empty. A flag other than U, P or D is read but
		// causes no request.
		String selection = "flag is not null and flag != \'\' ";

		Cursor cursor = resolver.query(CardProvider.cardsUri, new String[] {
				"card_id", "flag", "mnoti", "mhide" }, selection, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String flag = cursor.getString(cursor.getColumnIndex("flag"));
				String cardId = cursor.getString(cursor
						.getColumnIndex("card_id"));
				String flatLog = cardId + ";" + flag;

				String accessName = null;
				if (flag.contentEquals("U")) {
					accessName = "unpin";
				} else if (flag.contentEquals("P")) {
					accessName = "pin";
				} else if (flag.contentEquals("D")) {
					accessName = "delete";
				}

				if (accessName != null) {
					try {
						flatLog = cardId + ";" + accessName;
						this.requestJson("/v2_update_card",
								cardActionParams, new String[] { cardId,
										accessName });
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			cursor.close();
		}

		selection = "mnoti != 0";

		cursor = resolver.query(CardProvider.cardsUri, new String[] {
				"card_id", "mnoti" }, selection, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String cardId = cursor.getString(cursor
						.getColumnIndex("card_id"));
				int mflag = cursor.getInt(cursor.getColumnIndex("mnoti"));
				// The try is per card, so a bad reply for one card does not stop the others.
				try {
					String flatLog = cardId + ";noti;" + mflag;
					if (mflag == 1) {
						this.requestJson("/v2_update_card",
								cardActionParams,
								new String[] { cardId, "nonoti" });
					} else if (mflag == 2) {
						this.requestJson("/v2_update_card",
								cardActionParams, new String[] { cardId,
										"noti" });
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		selection = "mhide != 0";

		cursor = resolver.query(CardProvider.cardsUri, new String[] {
				"card_id", "mhide" }, selection, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String cardId = cursor.getString(cursor
						.getColumnIndex("card_id"));
				int mflag = cursor.getInt(cursor.getColumnIndex("mhide"));
				try {
					if (mflag == 1) {
						this.requestJson("/v2_update_card",
								cardActionParams, new String[] { cardId,
										"unhide" });
					} else if (mflag == 2) {
						this.requestJson("/v2_update_card",
								cardActionParams, new String[] { cardId,
										"hide" });
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}
	}

	/**
	 * Turns each price package of a credit into a CustomerProfile. A code other than 200 puts the
	 * server's msg into message, and a network failure or any parse error gives the network error
	 * text. A parse error drops the whole list, including packages already parsed.
	 */
	public ListResult getCreditsPrice(String cardId, String cdid) {
		ListResult info = new ListResult();
		try {
			JSONObject json = this.requestJson("/v2_get_credits_price",
					creditsPriceParams, new String[] { cardId, cdid });

			if (json != null) {
				if (json.getInt("code") == 200) {
					ArrayList<CustomerProfile> result = new ArrayList<CustomerProfile>();

					JSONArray profiles = json.getJSONArray("data");
					if (profiles != null && profiles.length() > 0) {
						int length = profiles.length();
						for (int i = 0; i < length; i++) {
							CustomerProfile profile = new CustomerProfile();
							JSONObject item = profiles.getJSONObject(i);
							profile.cdpid = item.getString("cdpid");
							profile.cardId = item.getString("card_id");
							profile.cdid = item.getString("cdid");
							profile.name = item.getString("name");
							profile.currency = item.getString("currency");

							profile.credit = item.getDouble("credit_value");
							profile.canBuy = item.getString("canbuy").contentEquals(
									"Y");

							// When the package has a gateway array, each of lineEnabled and
							// omiseEnabled is true only if its gateway name appears in it. When
							// the key is missing, lineEnabled is true and omiseEnabled is false.
							if (item.has("gateway")) {
								JSONArray gateways = item
										.getJSONArray("gateway");
								profile.lineEnabled = false;
								profile.omiseEnabled = false;
								int g_length = gateways.length();
								for (int j = 0; j < g_length; j++) {
									String gateway = gateways.getString(j);
									if (gateway.contentEquals("LINE")) {
										profile.lineEnabled = true;
									}
									if (gateway.contentEquals("Omise")) {
										profile.omiseEnabled = true;
									}
								}
							} else {
								profile.lineEnabled = true;
								profile.omiseEnabled = false;
							}

							profile.price = item.getDouble("price");

							result.add(profile);
						}
					}
					info.success = true;
					info.items = result;
				} else {
					info.success = false;
					info.message = json.getString("msg");
				}
			} else {
				info.success = false;
				info.message = context.getResources().getString(
						R.string.MSG_NETWORK_ERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info.success = false;
			info.message = context.getResources()
					.getString(R.string.MSG_NETWORK_ERROR);
		}
		return info;
	}

	/**
	 * Returns the credit balance (data.now) and its history as Transaction items.
	 */
	public SummaryResult getCreditsUsage(String cardId, String cdid) {
		SummaryResult info = new SummaryResult();
		try {
			JSONObject json = this.requestJson("/v2_get_credits_usage",
					creditsUsageParams, new String[] { cardId, cdid });

			if (json != null) {
				if (json.getInt("code") == 200) {
					ArrayList<Transaction> result = new ArrayList<Transaction>();
					JSONObject data = json.getJSONObject("data");
					info.balance = data.getDouble("now");
					// The value is discarded, but reading it makes a reply without "expiring"
					// throw and come back as a failure.
					data.getInt("expiring");
					JSONArray items = data.getJSONArray("history");

					int length = items.length();
					for (int i = 0; i < length; i++) {
						JSONObject item = items.getJSONObject(i);
						Transaction transaction = new Transaction();

						transaction.transactionId = item.getString("transaction_id");
						transaction.amount = item.getDouble("amount");
						transaction.name = item.getString("name");
						transaction.time = item.getLong("at");

						result.add(transaction);
					}

					info.items = result;
					info.success = true;
				} else {
					info.success = false;
					info.message = json.getString("msg");
				}
			} else {
				info.success = false;
				info.message = context.getResources().getString(
						R.string.MSG_NETWORK_ERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info.success = false;
			info.message = context.getResources().getString(
					R.string.MSG_NETWORK_ERROR);
		}
		return info;
	}

	/**
	 * Returns the shop's product categories as CardInfo objects, reusing their fields. cardId
	 * holds the category id, cardName its name, cardType the product count, and expiry the
	 * thumbnail.
	 */
	public TaskResult getProductCategories(String cardId) {
		TaskResult info = new TaskResult();

		try {
			JSONObject json = this.requestJson("/v2_shop_productcategory",
					productCategoryParams, new String[] { cardId });

			// A null reply makes this line throw a NullPointerException, which the catch below
			// turns into "No Connection". A 200 reply without data succeeds with payload left
			// unset.
			if (json.getInt("code") == 200) {
				info.success = true;
				info.message = json.getString("msg");

				if (json.has("data")) {
					JSONArray result = json.getJSONArray("data");

					List<CardInfo> categories = new ArrayList<CardInfo>(
							result.length());

					for (int i = 0; i < result.length(); i++) {
						JSONObject item = result.getJSONObject(i);

						CardInfo category = new CardInfo();
						category.cardId = item.getString("id");
						category.cardName = item.getString("name");
						category.cardType = item.getString("product_count");
						category.expiry = item.getString("thumbnail");

						categories.add(category);
					}

					info.payload = categories;
				}
			} else {
				info.success = false;
				info.message = json.getString("msg");
			}
		} catch (Exception e) {
			info.success = false;
			info.message = "No Connection";
		}

		return info;
	}

	/**
	 * Returns the raw point reply, or null when the request failed. Parse errors reach the caller.
	 * An empty or null filter sends only card_id.
	 */
	public JSONObject getPoint(String cardId, String filter) throws JSONException {
		if (filter != null && !filter.isEmpty()) {
			return this.requestJson("/v2_get_point", cardFilterOnlyParams,
					new String[] { cardId, filter });
		} else {
			return this.requestJson("/v2_get_point", cardFilterOnlyParams,
					new String[] { cardId });
		}
	}

	/**
	 * Only changes the local online-card row to "N". The server is not called.
	 */
	public void markUnsubscribed(String cardId) {
		this.setSubscribedFlag(cardId, "N");
	}

	/**
	 * Asks the server to unbind the plastic card code from the card. On success, msg holds the
	 * code passed in, not a server message.
	 */
	public Bundle unbindPlasticCard(String cardId, String code) {
		Bundle info = new Bundle();

		try {
			JSONObject result = requestJson("/v2_unbind_plastic_card",
					unbindPlasticParams, new String[] { cardId, code });
			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else if (result.getInt("code") == 200) {
				info.putBoolean("status", true);
				info.putString("msg", code);
			} else {
				info.putBoolean("status", false);
				info.putString("msg", result.getString("msg"));
			}
		} catch (JSONException e) {
			info.putBoolean("status", false);
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
		}

		return info;
	}

	public void markSubscribed(String cardId) {
		this.setSubscribedFlag(cardId, "Y");
	}

	/**
	 * The values go by position onto codeParams, so cardId is sent under "code" and usage, when
	 * given, under "feed_id". A null reply makes getString throw, and the catch turns that into
	 * the network error text with no code.
	 */
	public Bundle useCode(String cardId, String usage) {
		Bundle info = new Bundle();
		try {
			JSONObject result;
			if (usage == null) {
				result = this.requestJson("/v2_use_code", codeParams,
						new String[] { cardId });
			} else {
				result = this.requestJson("/v2_use_code", codeParams,
						new String[] { cardId, usage });
			}
			String msg = result.getString("msg");
			String ret = result.getString("result");

			// code stays "200" unless the reply has a code. On success the Bundle gets int 200, or
			// 0 only when the server's code is an empty string.
			String code = "200";
			if (result.has("code")) {
				code = result.getString("code");
			}

			if (ret.contentEquals("Success")) {
				info.putString("msg", msg);
				info.putBoolean("status", true);
				if (code != null && !code.isEmpty()) {
					info.putInt("code", 200);
				} else {
					info.putInt("code", 0);
				}

				// Holds the reply's raw code value, or null when the reply has none. For example,
				// {"result":"Success","msg":"ok","code":"T1"} gives status true, code 200 and
				// transaction_id "T1".
				info.putString("transaction_id", result.optString("code", null));
			} else {
				info.putString("msg", msg);
				info.putBoolean("status", false);
				// Every non-Success result is reported as 404, whatever the server's code.
				info.putInt("code", 404);
			}
		} catch (Exception e) {
			e.printStackTrace();
			info.putString("msg",
					context.getString(R.string.MSG_NETWORK_ERROR));
			info.putBoolean("status", false);
		}
		return info;
	}

	/**
	 * Registers the push token under service "fcm". True only when the reply's msg is "OK".
	 */
	public boolean registerPush(String token) {
		boolean status = false;

		try {
			JSONObject result = requestJson("/v2_register_push", pushParams,
					new String[] { "fcm", token, clientId });
			if (result != null && result.getString("msg").contentEquals("OK")) {
				status = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Marks the online card as subscribed locally and notifies cardsOnlineUri observers. The
	 * number of rows updated is only logged.
	 */
	public void saveSubscription(String cardId) {
		ContentValues values = new ContentValues();

		values.put("subscribed", "Y");
		int num = resolver.update(CardProvider.cardsOnlineUri, values,
				"_id LIKE ?", new String[] { cardId });
		StringUtils.logValue("num=", num);
		resolver.notifyChange(CardProvider.cardsOnlineUri, null);
	}

	/**
	 * The local liked and mliked flags are cleared only after the server confirmed the unlike.
	 * Clearing mliked marks the pending local change as sent.
	 */
	public Bundle unlikeFeed(String feedId) {
		Bundle info = updateFeed(feedId, "unlike");

		if (info.getBoolean("status")) {
			ContentValues values = new ContentValues();
			values.put("liked", 0);
			values.put("mliked", 0);
			context.getContentResolver().update(CardProvider.feedsUri, values,
					"feed_id like ? ", new String[] { feedId });
		}

		return info;
	}

	/**
	 * "W" is the waiting state that sendPaymentSms also sets after sending its SMS.
	 */
	public void markWaiting(String cardId) {
		this.setSubscribedFlag(cardId, "W");
	}

	/**
	 * Adds points from a ticket serial. On a 200 reply it returns data.card_id, new and now as
	 * strings. Every failure, including a null reply or bad JSON, sets status false with a
	 * message.
	 */
	public Bundle addPointTicket(String cardId, String serial) {
		Bundle info = new Bundle();
		try {
			JSONObject result;
			if (serial != null) {
				result = this.requestJson("/v2_add_point_ticket",
						addPointTicketParams, new String[] { cardId, serial });
			} else {
				result = this.requestJson("/v2_add_point_ticket",
						addPointTicketParams, new String[] { cardId });
			}

			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else if (result.getInt("code") == 200) {
				info.putBoolean("status", true);
				info.putString("card_id", result.getJSONObject("data")
						.getString("card_id"));
				info.putString("new", result.getJSONObject("data")
						.getString("new"));
				info.putString("now", result.getJSONObject("data")
						.getString("now"));
				info.putString("msg", result.getString("msg"));
			} else {
				info.putString("msg", result.getString("msg"));
				info.putBoolean("status", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		} catch (Exception e) {
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		}
		return info;
	}

	/**
	 * Recreates a cart from an old order and parses the reply the same way getOrderDetail does. A
	 * null reply throws a NullPointerException here, which becomes "No Connection".
	 */
	public CartUpdateResponse reorderCart(String cardId, String orderId) {
		CartUpdateResponse info = new CartUpdateResponse();
		try {
			JSONObject result;
			result = this.requestJson("/v2_shop_reorder", reorderParams,
					new String[] { cardId, orderId });

			info.code = result.getInt("code");
			if (info.code == 200) {
				result = result.getJSONObject("data");
				// A data object without status still counts as success, but every order field
				// stays unset and paymentMethods is null.
				if (result.has("status")) {
					info.status = result.getString("status");
					info.statusName = result.getString("status_name");
					info.statusRemark = result.getString("status_remark");
					info.totalPrice = (float) result.getDouble("total_price");
					info.currency = result.getString("currency");
					info.note = result.getString("noted");
					info.orderId = result.getString("id");
					info.updated = result.getLong("updated");
					result.getString("card_id");
					info.success = true;

					info.paymentMethods = parsePaymentMethods(result);
					// Takes the reply's payment method id, or when it is empty or "null", the
					// first selected method or else the first in the list.
					info.paymentMethod = pickPaymentMethodId(
							result.getString("payment_method"), info.paymentMethods);

					info.shippingMethods = parseShippingMethods(result);
					info.shippingAddress = result.getString("shipping_address");
					info.shippingMethod = pickShippingMethodId(
							result.getString("shipping_method"), info.shippingMethods);

					// The parsed customer is discarded. The call only makes a reply without a
					// complete customer object throw.
					parseCustomerDetail(result);
					info.items = parseOrderItems(result);
				} else {
					info.success = true;
					info.paymentMethods = null;
				}
			} else {
				info.success = false;
				info.message = result.getString("msg");
			}
		} catch (JSONException e) {
			info.success = false;
			info.message = "No Connection";
			e.printStackTrace();
		} catch (NullPointerException e) {
			info.success = false;
			info.message = "No Connection";
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Sends a card action such as "delete" and returns the server's msg, or null when anything
	 * throws. On "Success" the online row becomes unsubscribed. A delete also lowers the
	 * category's card count and removes the local card row.
	 */
	public String unsubscribeCard(String cardId, String accessName) {

		String flatLog = cardId + ";" + accessName;
		try {
			JSONObject result = this.requestJson("/v2_update_card",
					cardActionParams, new String[] { cardId, accessName });
			if (result.getString("msg").contentEquals("Success")) {
				ContentValues values = new ContentValues();
				values.put("subscribed", "N");
				String sflag = "num=";
				int num = resolver.update(CardProvider.cardsOnlineUri, values,
						"_id LIKE ?", new String[] { cardId });
				sflag += num;
				resolver.notifyChange(CardProvider.cardsOnlineUri, null);

				if (accessName.contentEquals("delete")) {
					Cursor c = resolver.query(CardProvider.cardsUri,
							new String[] { "category" }, "card_id LIKE ? ",
							new String[] { cardId }, null);
					if (c.moveToNext()) {
						String category = c.getString(c
								.getColumnIndex("category"));
						c.close();
						c = resolver.query(CardProvider.categoriesUri,
								new String[] { "numcard" }, "name LIKE ?",
								new String[] { category }, null);
						int numCard = 0;
						// If several category rows share the name, the last one's count is used.
						// The count is then lowered by one and floored at 0, so 3 becomes 2 and 0
						// stays 0.
						while (c.moveToNext()) {
							numCard = c
									.getInt(c.getColumnIndex("numcard"));
						}
						numCard -= 1;
						if (numCard < 0)
							numCard = 0;

						ContentValues cv = new ContentValues();
						cv.put("numcard", numCard);
						resolver.update(CardProvider.categoriesUri, cv,
								"name LIKE ?", new String[] { category });
						resolver.notifyChange(CardProvider.categoriesUri, null);
						CardUtils
								.sendBroadcast(context, context
										.getResources().getString(
												R.string.action_update_category));
					}
					c.close();
					resolver.delete(CardProvider.cardsUri, "card_id LIKE ?",
							new String[] { cardId });
					resolver.notifyChange(CardProvider.cardsUri, null);
				}
			}

			return result.getString("msg");
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Starts a credit purchase. On a 200 reply it returns the data's "web" and "app" strings for
	 * the caller to open.
	 */
	public Bundle createCreditsOrder(String cardId, String cdid, String cdpid) {
		Bundle info = new Bundle();

		try {
			JSONObject result = this.requestJson(
					"/v2_create_credits_order",
					creditOrderParams, new String[] { cardId, cdid, cdpid });
			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getString(R.string.MSG_NETWORK_ERROR));
			} else if (result.getInt("code") == 200) {
				info.putBoolean("status", true);
				result = result.getJSONObject("data");
				info.putString("web", result.getString("web"));
				info.putString("app", result.getString("app"));
			} else {
				info.putBoolean("status", false);
				info.putString("msg", result.getString("msg"));
			}
		} catch (JSONException e) {
			info.putBoolean("status", false);
			info.putString("msg", context.getString(R.string.MSG_NETWORK_ERROR));
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Compares the account's "token" user data with the token stored by CardUtils. No account
	 * token returns the stored one, whatever it is. Account "A" with stored "A" or null returns
	 * "A". Account "A" with stored "B" returns null, so a mismatch counts as logged out.
	 */
	public static String getAccountToken(Context context) {
		String token = null;
		AccountManager accountManager = AccountManager.get(context);
		Account accounts[] = accountManager.getAccountsByType(context
				.getResources().getString(R.string.account_type));
		if (accounts.length > 0) {
			token = accountManager.getUserData(accounts[0], "token");
		}

		String storedToken = CardUtils.getToken(context);
		if (token != null) {
			if (storedToken != null && !token.contentEquals(storedToken)) {
				storedToken = null;
			} else {
				storedToken = token;
			}
		}

		return storedToken;
	}

	/**
	 * Writes one card row built from the server JSON and returns its card_id. The provider inserts
	 * with CONFLICT_REPLACE, so an existing row with the same key is overwritten.
	 */
	private String insertCard(JSONObject card) throws JSONException {
		String cardId;
		String category;
		String catId;
		int isNoti;
		String pin;
		int isHide;
		String name;
		String statusx;
		ContentValues values = new ContentValues();

		cardId = card.getString("card_id");
		values.put("card_id", cardId);

		catId = card.getString("cat_id");
		category = card.getString("category");
		statusx = card.getString("status");

		// A card without a category is filed under cat_id "8", category "others", and status "U".
		if (catId == null || catId.contentEquals("null")) {
			catId = "8";
			category = "others";
			statusx = "U";
		}

		values.put("status", statusx);
		values.put("category", category);
		values.put("cat_id", catId);

		pin = card.getString("pin");
		values.put("pin", pin);
		values.put("card_description", card.getString("description"));
		values.put("created", card.getInt("created"));
		values.put("expire_date", card.getInt("expire_date"));

		// unique_id is optional: a missing or non-integer value is skipped.
		try {
			values.put("unique_id", card.getInt("unique_id"));
		} catch (Exception ex) {
		}

		// Reading "changed" and "images" makes them required keys; a reply without either throws.
		int changed = card.getInt("changed");
		// The thumb path always ends in "/crop" and is longer than one character, so thumb_id
		// below always takes it.
		String thumb = card.getString("images") + "/crop";
		String picture = card.getString("images") + "/full";

		if (card.has("menu")) {
			JSONArray menu = card.getJSONArray("menu");
			String menuValue = menu.toString();
			values.put("menu_config", menu.toString());
		}

		JSONArray apps = card.getJSONArray("app");
		int length = apps.length();

		int type_coupon = 0;

		// Each known app name sets its has_ column to 1, and names not listed leave no column set.
		// type_point takes the value of the last point mode in the list.
		for (int i = 0; i < length; i++) {
			String app = apps.getString(i);
			if (app.contentEquals("comment")) {
				values.put("has_comment", 1);
			} else if (app.contentEquals("helpdesk")) {
				values.put("has_helpdesk", 1);
			} else if (app.contentEquals("shop")) {
				values.put("has_shop", 1);
			} else if (app.contentEquals("shop_buy")) {
				values.put("has_shop_buy", 1);
			} else if (app.contentEquals("coupon")) {
				values.put("has_coupon", 1);
			} else if (app.contentEquals("self_redeem_points")) {
				values.put("has_self_redeem", 1);
			} else if (app.contentEquals("enable_referrer")) {
				values.put("has_referer", 1);
			} else if (app.contentEquals("enable_plastic")) {
				values.put("has_plastic", 1);
			} else if (app.contentEquals("point")) {
				values.put("has_point", 1);
			} else if (app.contentEquals("credits")) {
				values.put("has_credits", 1);
			} else if (app.contentEquals("offlinepoint")) {
				values.put("has_offlinepoint", 1);
			} else if (app.contentEquals("commentpost")) {
				values.put("has_commentpost", 1);
			} else if (app.contentEquals("use_coupon_no_qr")) {
				type_coupon = 1;
			} else if (app.contentEquals("use_coupon_with_qr")) {
				type_coupon = 2;
			} else if (app.contentEquals("use_coupon_by_merchant")) {
				// The by-merchant mode adds 3 while the other two coupon modes overwrite, so the
				// order of entries matters. ["use_coupon_with_qr","use_coupon_by_merchant"] gives
				// 5, while ["use_coupon_by_merchant","use_coupon_no_qr"] gives 1.
				type_coupon += 3;
			} else if (app.contentEquals("use_point_no_qr")) {
				values.put("type_point", 0);
			} else if (app.contentEquals("use_point_with_qr")) {
				values.put("type_point", 1);
			} else if (app.contentEquals("use_point_by_merchant")) {
				values.put("type_point", 2);
			}
		}

		values.put("type_coupon", type_coupon);

		isNoti = 0;
		if (card.getString("noti").contentEquals("Y")) {
			isNoti = 1;
		}

		isHide = 0;

		if (card.getString("hide").contentEquals("Y")) {
			isHide = 1;
		}

		values.put("card_type", CardDbHelper.cameraId);
		values.put("noti", isNoti);
		// mnoti and mhide go back to 0, so syncFlags has no pending notify or hide change for this
		// card.
		values.put("mnoti", 0);
		values.put("hide", isHide);
		values.put("mhide", 0);

		if (thumb != null && thumb.length() > 1) {
			values.put("thumb_id", thumb);
		} else if (picture != null && picture.length() > 1) {
			values.put("thumb_id", picture);
		}

		name = card.getString("name");
		values.put("name", name);
		resolver.insert(CardProvider.cardsUri, values);
		return cardId;
	}

	/**
	 * Sets the local subscribed column of the online card (N, Y or W from the mark methods) and
	 * wakes observers even when no row matched.
	 */
	private void setSubscribedFlag(String cardId, String flag) {
		ContentValues values = new ContentValues();

		values.put("subscribed", flag);
		resolver.update(CardProvider.cardsOnlineUri, values, "_id LIKE ?",
				new String[] { cardId });
		resolver.notifyChange(CardProvider.cardsOnlineUri, null);
	}

	/**
	 * Binds a referrer code to the card. On success msg holds the code sent.
	 */
	public Bundle bindReferrerCode(String cardId, String code) {
		Bundle info = new Bundle();

		try {
			JSONObject result = requestJson("/v2_bind_referrer_code",
					referrerParams, new String[] { cardId, code });
			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else if (result.getInt("code") == 200) {
				info.putBoolean("status", true);
				info.putString("msg", code);
			} else {
				info.putBoolean("status", false);
				info.putString("msg", result.getString("msg"));
			}
		} catch (JSONException e) {
			info.putBoolean("status", false);
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
		}

		return info;
	}

	/**
	 * Returns the card's rewards, each labelled with the online card's local name, or "" when
	 * there is no local row. The result is null on a network failure, a non-200 code, or a parse
	 * error. A 200 reply without data gives an empty list.
	 */
	public ArrayList getRewards(String cardId) {

		ContentResolver resolver = this.resolver;
		Cursor cursor = resolver.query(CardProvider.cardsOnlineUri,
				new String[] { "name" }, "_id like ?", new String[] { cardId },
				null);
		int i = 0;
		String card_name = "";
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			card_name = cursor.getString(i);
		}
		if (cursor != null) {
			cursor.close();
		}
		JSONObject result;
		try {
			result = this.requestJson("/v2_get_rewards", rewardsParams,
					new String[] { cardId });
			if (result == null)
				return null;

			if (result.getInt("code") == 200) {
				ArrayList ret = new ArrayList();
				if (result.has("data")) {
					JSONArray data = result.getJSONArray("data");
					int s = data.length();
					for (int j = 0; j < s; j++) {
						result = data.getJSONObject(j);
						Reward reward = new Reward();
						reward.cardId = result.getString("card_id");
						reward.displayAmount = result.getString("display_amount");
						reward.expireDate = result.getLong("expire_date");
						reward.imagePath = result.getString("image_path");
						reward.name = result.getString("name");
						// The value is unused, but a reward without priority throws and the whole
						// call returns null.
						result.getInt("priority");
						reward.pointAmount = result.getInt("point_amount");
						reward.remark = result.getString("remark");
						reward.rewardId = result.getString("reward_id");
						reward.cardName = card_name;
						ret.add(reward);
					}
				}
				return ret; // success
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Builds one of three bodies. Multipart is used for the add_card_comment and update_feed
	 * paths. A form is used when there are keys and at least one value. A bare form with token,
	 * uuid, locale and version is used otherwise. For example, getPoint("C1", null) gives a form
	 * with card_id=C1 plus those four fields.
	 */
	private okhttp3.RequestBody buildRequest(String api, String[] keys, String[] values) {
		String url = "?";
		okhttp3.RequestBody body;
		
		if (keys != null && values != null && values.length > 0) {
			int length = values.length;			
			if (api.contains("/v2_add_card_comment") || api.contains("/v2_update_feed")) {				
				okhttp3.MultipartBody.Builder multipartBuilder = new okhttp3.MultipartBody.Builder();
				multipartBuilder.setType(okhttp3.MultipartBody.FORM);
				
				for (int i = 0; i < length; i++) {
					// Null values are skipped, so a key with no value sends nothing.
					if (values[i] != null) {
						// An image value is a local file path, sent as image/jpg file content
						// named "image".
						if (keys[i].equalsIgnoreCase("image")) {
							multipartBuilder.addPart(okhttp3.MultipartBody.Part.create(
									okhttp3.Headers.of("Content-Disposition",
											"form-data; name=\"image\""),
									okhttp3.RequestBody.create(
											okhttp3.MediaType
													.parse("image/jpg"),						
											new File(values[i]))));
							multipartBuilder.addPart(okhttp3.MultipartBody.Part.createFormData("image", values[i],
									okhttp3.RequestBody
											.create(okhttp3.MediaType
													.parse("image/jpg"),
													new File(
															values[i]))));
							
						} else {
							multipartBuilder.addFormDataPart(keys[i], values[i]);
						}
					}
				}
				if (this.getToken() != null) {
					multipartBuilder.addFormDataPart("token", this.getToken());
				}
				multipartBuilder.addFormDataPart("uuid", CardRepository.loadOrCreateUuid(context));
				multipartBuilder.addFormDataPart("locale", CardUtils.getLanguage2(context));
				multipartBuilder.addFormDataPart("version", CardUtils.getAppVersion(context));
				
				body = multipartBuilder.build();
				
			} else {
				okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
				for (int i = 0; i < length; i++) {
					url = StringUtils.joinParam(StringUtils.builderOf(url)
							.append(keys[i]).append("="), values[i], "&");
					String urlLog = keys[i] + ";" + values[i];
					
					// Null values are skipped here too, but every key still counts toward pairing
					// by position.
					if (values[i] != null) {
						formBuilder.add(keys[i], values[i]);
					}
				}

				// Only login passes "login" as api. Its body gets no token and no uuid here
				// because login already puts uuid in its own keys.
				if (!api.contentEquals("login")) {
					String token = this.getToken();
					if (token != null) {
						formBuilder.add("token", token);

						url = StringUtils.joinParam(
								new StringBuilder().append(url).append("token="),
								token, "&");
						String tokenLog = "token" + ";" + token;
					}

					formBuilder.add("uuid", CardRepository.loadOrCreateUuid(context));
					
					url += ("uuid=" + CardRepository.loadOrCreateUuid(context) + "&");
					String uuidLog = "uuid;"
							+ CardRepository.loadOrCreateUuid(context);
				}

				url = StringUtils.builderWith(
						StringUtils.builderWith(url, "locale=").append(
								CardUtils.getLanguage2(context)).append("&")
								.toString(), "version=").append(
						CardUtils.getAppVersion(context)).append("&")
						.toString();
				
				String urlLog = baseUrl + api + url;
				
				formBuilder.add("locale", CardUtils.getLanguage2(context));
				formBuilder.add("version", CardUtils.getAppVersion(context));
				
				body = formBuilder.build();
			}
		} else {
			okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
			
			if (this.getToken() != null) {
				formBuilder.add("token", this.getToken());
			}
			
			formBuilder.add("uuid", CardRepository.loadOrCreateUuid(context));
			formBuilder.add("locale", CardUtils.getLanguage2(context));
			formBuilder.add("version", CardUtils.getAppVersion(context));
			
			body = formBuilder.build();
		}

		return body;
	}

	/**
	 * Answers a use-point confirmation. status is "1" for yes and "-1" for no. Returns the raw
	 * reply, or null on a network failure.
	 */
	public JSONObject confirmUsePoint(String tid, String status)
			throws JSONException {
		return this.requestJson("/v2_confirm_use_point", confirmPointParams,
				new String[] { tid, status });
	}

	/**
	 * Lists the card's credits as ItemSummary items. code is stored even when it is not 200, so
	 * callers can tell a server refusal from a network error, which leaves code 0.
	 */
	public ResultList getCredits(String cardId) {
		ResultList info = new ResultList();
		try {
			JSONObject result = this.requestJson("/v2_get_credits",
					creditsParams, new String[] { cardId });
			if (result != null) {
				info.code = result.getInt("code");
				if (info.code == 200) {
					ArrayList<ItemSummary> credits = new ArrayList<ItemSummary>();

					if (result.has("data")) {
						JSONArray data = result.getJSONArray("data");
						int length = data.length();

						for (int i = 0; i < length; i++) {
							JSONObject item = data.getJSONObject(i);
							ItemSummary credit = new ItemSummary();
							credit.cdid = item.getString("cdid");
							credit.creditName = item.getString("credit_name");
							credit.unit = item.getString("credit_unit");
							credit.amount = item.getDouble("amount");
							credit.canBuy = item.getString("can_buy").contentEquals(
									"Y");
							credits.add(credit);
						}
					}

					info.items = credits;
					info.success = true;
				} else {
					info.success = false;
					info.message = result.getString("msg");
				}
			} else {
				info.success = false;
				info.message = context.getResources().getString(
						R.string.MSG_NETWORK_ERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info.success = false;
			info.message = context.getResources().getString(
					R.string.MSG_NETWORK_ERROR);
		}

		return info;
	}

	/**
	 * The local row is updated only after the server confirmed the like. liked becomes 1 and
	 * mliked 0, which marks the pending change as sent.
	 */
	public Bundle likeFeed(String feedId) {
		Bundle info = updateFeed(feedId, "like");
		if (info.getBoolean("status")) {
			ContentValues values = new ContentValues();
			values.put("liked", 1);
			values.put("mliked", 0);
			context.getContentResolver().update(CardProvider.feedsUri, values,
					"feed_id like ? ", new String[] { feedId });
		}

		return info;
	}

	/**
	 * Replaces the whole news table with the server's list. The old rows are deleted and the new
	 * ones are inserted in one batch.
	 */
	public Bundle syncNews() {
		Bundle info = new Bundle();
		try {
			JSONObject result = this.requestJson("/v2_get_news", emptyParams,
					null);
			// The news array is read only when msg is "OK". A null reply goes to the network error
			// branch below.
			if (result != null && result.getString("msg").contentEquals("OK")) {
				info.putString("msg", "OK");

				JSONArray news = result.getJSONArray("news");
				int l = news.length();
				String sflag = l + ";";

				int s = news.length();
				if (s > 0) {

					ContentValues values = new ContentValues();
					ArrayList operations = new ArrayList();

					// The list is walked from last to first, so the server's last item is inserted
					// first.
					for (int i = s - 1; i >= 0; i--) {
						result = news.getJSONObject(i);

						values.put("card_id", result.getString("card_id"));
						values.put("card_name", result.getString("card_name"));
						values.put("created",
								Integer.valueOf(result.getString("created")));
						values.put("img_path", result.getString("img_path"));
						values.put("link", result.getString("link"));
						values.put("news_id", result.getString("news_id"));
						values.put("size", result.getString("size"));
						values.put("type", result.getString("type"));
						operations
								.add(ContentProviderOperation
										.newInsert(CardProvider.newsUri)
										.withValues(values).build());
					}
					try {
						// The delete runs before the batch and outside its transaction.
						resolver.delete(CardProvider.newsUri, null, null);
						sflag = operations.size() + ";";
						resolver.applyBatch("com.synera.cards.megold", operations);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
				}

				info.putBoolean("status", true);

			} else if (result == null) {
				info.putString("msg",
						context.getResources().getString(
								R.string.MSG_NETWORK_ERROR));
				info.putBoolean("status", false);
			} else {
				info.putString("msg", result.getString("msg"));
				info.putBoolean("status", false);
			}
		} catch (JSONException e) {
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Posts a feed action such as like, unlike or delete. This path always gets a multipart body.
	 * status is written only on "Success" or a parse error, so callers' getBoolean("status") reads
	 * false when the key is missing.
	 */
	public Bundle updateFeed(String feedId, String action) {
		Bundle info = new Bundle();
		try {
			JSONObject result = this.requestJson("/v2_update_feed",
					feedActionParams, new String[] { feedId, action });
			if (result != null && result.getString("result").contentEquals(
					"Success")) {
				info.putBoolean("status", true);
			}
		} catch (JSONException e) {
			info.putBoolean("status", false);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Refreshes the card's detail and pushes pending flag changes before subscribing, which takes
	 * two extra requests. A password is sent MD5-hashed. Returns "Success", "sms" plus the reply's
	 * code when payment is requested (for example "sms4821"), another server msg, or null on any
	 * failure.
	 */
	public String subscribeOnlineCard(String cardId, String price, String pass) {
		syncOnlineCardDetail(cardId);
		this.syncFlags();
		try {
			JSONObject result;
			if (pass != null) {
				result = requestJson("/v2_subscribe_online_card",
						cardPassParams,
						new String[] { cardId, this.md5Hex(pass) });
			} else {
				result = requestJson("/v2_subscribe_online_card",
						cardPassParams, new String[] { cardId });
			}
			String msg = result.getString("msg");
			if (msg.contentEquals("Success")) {
				saveSubscription(cardId);

				// The purchase is logged to Answers with price 0 in THB.
				Answers.getInstance().logPurchase(
						new PurchaseEvent()
								.putItemPrice(BigDecimal.valueOf(0))
								.putCurrency(Currency.getInstance("THB"))
								.putItemId(cardId).putSuccess(true));
			} else if (msg.contentEquals("Request payment")) {
				// price must parse as a double. A non-numeric price throws here, and the caller
				// gets null without the checkout code.
				Answers.getInstance().logStartCheckout(
						new StartCheckoutEvent()
								.putTotalPrice(
										BigDecimal.valueOf(Double
												.valueOf(price)))
								.putCurrency(Currency.getInstance("THB"))
								.putItemCount(1));

				String code = result.getString("code");
				return "sms" + code;
			}

			return result.getString("msg");
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Looks up a credit by a promptpay value. Codes 200 and 252 both carry data[0]'s cdid,
	 * card_id, credit_name and credit_unit, but status is true only for 200. A parse error reaches
	 * the caller.
	 */
	public Bundle getCreditsByPromptpay(String promptpay) throws JSONException {
		Bundle info = new Bundle();
		int code;
		String msg;
		JSONObject json = this.requestJson("/v2_get_credits_by_promptpay",
				promptpayParams, new String[] { promptpay });
		if (json == null) {
			info.putBoolean("status", false);
			info.putString("msg", context.getString(R.string.MSG_NETWORK_ERROR));
			return info;
		}
		code = json.getInt("code");
		msg = json.getString("msg");
		info.putInt("code", code);
		info.putString("msg", msg);
		if (code == 200 || code == 252) {
			json = json.getJSONArray("data").getJSONObject(0);
			String cdid = json.getString("cdid");
			String card_id = json.getString("card_id");
			String credit_name = json.getString("credit_name");
			String credit_unit = json.getString("credit_unit");
			info.putString("cdid", cdid);
			info.putString("card_id", card_id);
			info.putString("credit_name", credit_name);
			info.putString("credit_unit", credit_unit);
			info.putBoolean("status", code == 200);
		} else {
			info.putBoolean("status", false);
		}

		return info;
	}

	/**
	 * Reads available_payment_method into PaymentMethod items. A method counts as selected when
	 * current is "1" or, failing that, when status is "A". The list is then ordered with
	 * PaymentMethodComparator.
	 */
	private List parsePaymentMethods(JSONObject json) throws JSONException {
		List results = new ArrayList();
		JSONArray array = json.getJSONArray("available_payment_method");

		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = array.getJSONObject(i);

			PaymentMethod method = new PaymentMethod();
			method.id = item.getInt("id");
			method.name = item.getString("name");
			// type, credit_name and credit_unit are not kept, but a method missing any of them
			// throws.
			item.getString("type");
			method.remark = item.getString("remark");
			item.getString("credit_name");
			item.getString("credit_unit");
			method.weight = item.getInt("weight");

			method.selected = false;
			if (item.has("current")
					&& item.getString("current").contentEquals("1")) {
				method.selected = true;
			} else if (item.has("status")
					&& item.getString("status").contentEquals("A")) {
				method.selected = true;
			}

			results.add(method);
		}

		if (results.size() > 0) {
			Collections.sort(results, new PaymentMethodComparator(this));
		}

		return results;
	}

	/**
	 * Returns the card's QR verify data from the data object: otp (from data.code), verifycode and
	 * displaycode.
	 */
	public Bundle getQrVerifyCode(String cardId) {
		Bundle info = new Bundle();
		try {
			JSONObject result = requestJson("/v2_get_qr_verify_code",
					qrVerifyParams, new String[] { cardId });
			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else if (result.getInt("code") == 200) {
				info.putBoolean("status", true);
				info.putString("otp", result.getJSONObject("data").getString(
						"code"));

				info.putString("verifycode", result.getJSONObject("data")
						.getString("verifycode"));

				info.putString("displaycode", result.getJSONObject("data")
						.getString("displaycode"));

				info.putString("msg", result.getString("msg"));
			} else {
				info.putString("msg", result.getString("msg"));
				info.putBoolean("status", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		} catch (Exception e) {
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		}
		return info;
	}

	/**
	 * Fetches one shop order. A null reply makes getInt throw a NullPointerException, which is
	 * reported as "No Connection" like a parse error.
	 */
	public CartUpdateResponse getOrderDetail(String cardId, String orderId) {
		CartUpdateResponse r = new CartUpdateResponse();

		try {
			JSONObject json = this.requestJson("/v2_shop_getorderdetail",
					orderDetailParams, new String[] { cardId, orderId });
			r.code = json.getInt("code");

			if (r.code == 200) {
				json = json.getJSONObject("data");
				// A data object without status counts as success with no order fields.
				// getLatestOrderDetail relies on this when there is no latest order.
				if (json.has("status")) {
					r.status = json.getString("status");
					r.statusName = json.getString("status_name");
					r.statusRemark = json.getString("status_remark");
					r.totalPrice = (float) json.getDouble("total_price");
					r.currency = json.getString("currency");
					r.note = json.getString("noted");
					r.orderId = json.getString("id");
					r.updated = json.getLong("updated");
					json.getString("card_id");
					r.success = true;

					r.paymentMethods = parsePaymentMethods(json);
					r.paymentMethod = pickPaymentMethodId(json.getString("payment_method"),
							r.paymentMethods);

					r.shippingMethods = parseShippingMethods(json);
					r.shippingAddress = json.getString("shipping_address");
					r.shippingMethod = pickShippingMethodId(
							json.getString("shipping_method"), r.shippingMethods);

					parseCustomerDetail(json);
					r.items = parseOrderItems(json);
				} else {
					r.success = true;
					r.paymentMethods = null;
				}
			} else {
				r.success = false;
				r.message = json.getString("msg");
			}
		} catch (JSONException e) {
			r.success = false;
			r.message = "No Connection";
			e.printStackTrace();
		} catch (NullPointerException e) {
			r.success = false;
			r.message = "No Connection";
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * Lists the card's orders as TokenInfo items. success depends only on code being 200, while
	 * data is parsed whatever the code. With no data, the payload is an empty list and total is 0.
	 */
	public TaskResult getOrders(String cardId) {
		TaskResult info = new TaskResult();
		try {
			JSONObject result = this.requestJson("/v2_shop_getorders",
					ordersParams, new String[] { cardId });
			info.success = result.getInt("code") == 200;
			info.message = result.getString("msg");
			if (result.has("data")) {
				JSONArray data = result.getJSONArray("data");
				int l = data.length();
				List tickets = new ArrayList();
				for (int i = 0; i < l; i++) {
					JSONObject item = data.getJSONObject(i);
					TokenInfo ticket = new TokenInfo();
					ticket.orderId = item.getString("id");
					ticket.updateDate = item.getLong("update_date");
					ticket.status = item.getString("status");
					ticket.statusName = item.getString("status_name");
					ticket.image = item.getString("image");
					// price is not kept, but an order without it throws and the whole call fails
					// as "No Connection".
					item.getDouble("price");
					tickets.add(ticket);
				}
				info.payload = tickets;
				info.total = tickets.size();
			} else {
				info.payload = new ArrayList();
				info.total = 0;
			}
		} catch (Exception e) {
			info.success = false;
			info.message = "No Connection";
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Asks the server to delete the feed and, on success, resets its local like flags. Only feedId
	 * reaches the server.
	 */
	public Bundle deleteFeed(String cardId, String feedId) {
		Bundle info = updateFeed(feedId, "delete");

		if (info.getBoolean("status")) {
			ContentValues values = new ContentValues();
			values.put("liked", 0);
			values.put("mliked", 0);
			context.getContentResolver().update(CardProvider.feedsUri, values,
					"feed_id like ? ", new String[] { feedId });
		}
		return info;
	}

	public CartUpdateResponse getLatestOrderDetail(String cardId) {
		// Order id "0" asks getOrderDetail for the latest order.
		return getOrderDetail(cardId, "0");
	}

	/**
	 * Returns the raw reply text of /v2_get_coupon_usage, or null. Nothing is parsed, and the
	 * Access Denied handling in requestJson does not run.
	 */
	public String getCouponUsageUrl(String couponId) {
		String url = StringUtils.joinParam(new StringBuilder(), baseUrl,
				"/v2_get_coupon_usage");

		okhttp3.RequestBody body = buildRequest("/v2_get_coupon_usage", couponIdParams,
				new String[] { couponId });

		return sendRequest(url, body);
	}

	/**
	 * Asks for tryable products ("fortry" true) and parses them with an empty label and canBuy
	 * true. A null reply throws in parseProducts and comes back as "No Connection".
	 */
	public TaskResult getCreditProducts(String cardId) {

		try {
			JSONObject result = this.requestJson("/v2_get_credit_products",
					cardFortryParams, new String[] { cardId, "true" });
			return this.parseProducts(cardId, "", true, result);
		} catch (Exception e) {
			e.printStackTrace();
			TaskResult info = new TaskResult();
			info.success = false;
			info.message = "No Connection";
			return info;
		}
	}

	/**
	 * Posts through ApiClient to ServerUrls.baseUrl, not this instance's base URL. True only when
	 * the request succeeded and the reply's result is "Success". A null body sends only card id
	 * and title.
	 */
	public boolean sendHelpdeskMessage(String cardId, String title, String body) {

		ApiClient client = new ApiClient(context, ServerUrls.baseUrl);

		ApiResponse result;
		if (body != null) {
			result = client.request("api/helpdesk/postmsg",
					ApiClient.MESSAGE_FIELDS, new String[] { cardId, title,
							body });
		} else {
			result = client.request("api/helpdesk/postmsg",
					ApiClient.MESSAGE_FIELDS, new String[] { cardId, title });
		}

		boolean ret = false;
		if (result.success) {
			try {
				if (result.json.getString("result")
						.contentEquals("Success")) {
					ret = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Copies the online card's detail into the cardsOnline row whose _id is cardId, updating it or
	 * inserting it when missing. Returns status, plus self (self subscribe) and subscribed on
	 * success. A missing required key throws, and the catch reports status false.
	 */
	public Bundle syncOnlineCardDetail(String cardId) {
		Bundle info = new Bundle();
		try {
			JSONObject result = this.requestJson("/v2_get_online_card_detail",
					cardIdParams, new String[] { cardId });

			if (result == null) {
				info.putBoolean("status", false);
			} else {
				ContentValues values = new ContentValues();
				values.put("benefits", result.getString("benefits"));
				values.put("cat_id", result.getString("cat_id"));
				values.put("code", result.getString("code"));
				values.put("created", result.getString("created"));
				values.put("description", result.getString("description"));
				values.put("expired", result.getString("expired"));
				values.put("greeting_msg", result.getString("greeting_msg"));
				values.put("merchant_name", result.getString("merchant_name"));
				values.put("merchant_tel", result.getString("merchant_tel"));
				values.put("merchant_url", result.getString("merchant_url"));
				values.put("mid", result.getString("mid"));
				values.put("name", result.getString("name"));
				values.put("need_verify", result.getString("need_verify"));
				values.put("period", result.getString("period"));
				values.put("image", result.getString("image"));
				values.put("price", result.getString("price"));
				values.put("status", result.getString("status"));

				// A reply without subscribed stores "N".
				String subscribed = "N";
				if (result.has("subscribed")) {
					values.put("subscribed", result.getString("subscribed"));
				} else {
					values.put("subscribed", subscribed);
				}
				values.put("updated", result.getString("updated"));
				values.put("ooi_id", result.getString("ooi_id"));
				values.put("tags", result.getString("tags"));
				values.put("img_updated", result.getString("img_updated"));
				values.put("publish", result.getString("publish"));
				if (result.getString("self_subscribe").contentEquals("Y")) {
					values.put("self_subscribe", 1);
				} else {
					values.put("self_subscribe", 0);
				}

				if (result.has("level_id")) {
					String levelId;
					levelId = result.getString("level_id");
					// The text "null", and for level and branch also "false", is stored as an
					// empty string.
					if (levelId == null || levelId.contentEquals("null")) {
						levelId = "";
					}
					values.put("level_id", levelId);
				}

				if (result.has("level")) {
					String levelName;
					levelName = result.getString("level");
					if (levelName == null || levelName.contentEquals("null")
							|| levelName.contentEquals("false")) {
						levelName = "";
					}
					values.put("level", levelName);
				}

				if (result.has("branch")) {
					String branchName;
					branchName = result.getString("branch");
					if (branchName == null
							|| branchName.contentEquals("null")
							|| branchName.contentEquals("false")) {
						branchName = "";
					}
					values.put("branch", branchName);
				}

				if (result.has("referrer_code")) {
					String r;
					r = result.getString("referrer_code");

					if (r == null || r.contentEquals("null")) {
						r = "";
					}

					values.put("referer_code", r);
				}

				if (result.has("plastic_card_img")) {
					String r;
					r = result.getString("plastic_card_img");
					if (r == null || r.contentEquals("null")) {
						r = "";
					}

					values.put("plastic_card_img", r);

				}

				if (result.has("plastic_back")) {
					String s;
					s = result.getString("plastic_back");

					if (s == null || s.contentEquals("null")) {
						s = "";
					}
					values.put("plastic_card_back_img", s);
				}

				// plastic_card_no is stored as sent, without the clean-up the other optional
				// fields get.
				if (result.has("plastic_card_no")) {
					String p;
					p = result.getString("plastic_card_no");
					if (p != null) {
						p.contentEquals("false");
					}
					values.put("plastic_code",
							result.getString("plastic_card_no"));
				}

				values.put("_id", cardId);
				info.putBoolean("self", result.getString("self_subscribe")
						.contentEquals("Y"));

				if (result.has("verify_code")) {
					values.put("verify_code", result.getString("verify_code"));
				}

				// Update first. When no row matched, the same values, including _id, are inserted.
				int u = resolver.update(CardProvider.cardsOnlineUri, values,
						" _id like ? ", new String[] { cardId });
				if (u < 1) {
					resolver.insert(CardProvider.cardsOnlineUri, values);
				}

				if (result.has("subscribed")) {
					info.putBoolean("subscribed", result.getString("subscribed")
							.contentEquals("Y"));
				} else {
					info.putBoolean("subscribed", false);
				}

				info.putBoolean("status", true);

				resolver.notifyChange(CardProvider.cardsOnlineUri, null);
			}
		} catch (JSONException e) {
			String rs = e.getLocalizedMessage();
			e.printStackTrace();
			info.putBoolean("status", false);
		}

		return info;
	}

	/**
	 * Reads available_shipping_method into ShipmentMethod items with the same selection rule as
	 * payment methods. Each method carries the order's shipping_address, or "" when it is absent.
	 * The list is ordered with ShipmentMethodComparator.
	 */
	private List parseShippingMethods(JSONObject json) throws JSONException {
		List ret = new ArrayList();
		JSONArray array = json.getJSONArray("available_shipping_method");

		String shipping_address = "";
		if (json.has("shipping_address")) {
			shipping_address = json.getString("shipping_address");
		}

		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = array.getJSONObject(i);

			ShipmentMethod method = new ShipmentMethod();
			method.id = item.getInt("id");
			method.name = item.getString("name");
			method.remark = item.getString("remark");
			method.weight = item.getInt("weight");

			method.selected = false;
			if (item.has("current")
					&& item.getString("current").contentEquals("1")) {
				method.selected = true;
			} else if (item.has("status")
					&& item.getString("status").contentEquals("A")) {
				method.selected = true;
			}

			method.address = shipping_address;

			ret.add(method);
		}

		if (ret.size() > 0) {
			Collections.sort(ret, new ShipmentMethodComparator(this));
		}
		return ret;
	}

	/**
	 * Subscribes with a ticket code. A reply without code counts as a network error, the same as a
	 * null reply.
	 */
	public Bundle subscribeByTicket(String cardId, String code) {
		Bundle info = new Bundle();
		try {
			JSONObject result;
			if (code == null) {
				result = this.requestJson("/v2_subscribe_by_ticket",
						subscribeTicketParams, new String[] { cardId });
			} else {
				result = this.requestJson("/v2_subscribe_by_ticket",
						subscribeTicketParams, new String[] { cardId, code });
			}

			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else if (result.has("code")) {
				if (result.getInt("code") == 200) {
					info.putBoolean("status", true);
					info.putString("msg", result.getString("msg"));
				} else {
					info.putBoolean("status", false);
					info.putString("msg", result.getString("msg"));
				}
			} else {
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
				info.putBoolean("status", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		} catch (Exception e) {
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		}

		return info;
	}

	/**
	 * Performs one HTTP call with a new client whose connect, write and read timeouts are 15
	 * minutes each. A null body gives a GET, and a non-null body a POST. Returns the body text of
	 * a 2xx reply, or null on a non-2xx status, a timeout, or an I/O error.
	 */
	private String sendRequest(String url, okhttp3.RequestBody body) {

		okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
		clientBuilder.connectTimeout(15L, TimeUnit.MINUTES);
		clientBuilder.writeTimeout(15L, TimeUnit.MINUTES);
		clientBuilder.readTimeout(15L, TimeUnit.MINUTES);

		if (!url.contains("v2_login_get_cards")
				&& !url.contains("/v2_login_third_party")) {
			url.contains("v2_login");
		}

		try {
			okhttp3.OkHttpClient client = clientBuilder.build();
			okhttp3.Request request;
			if (body == null) {
				okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
				requestBuilder.url(url);
				requestBuilder.header("User-Agent", "Android;" + clientId + ";" + CardUtils.getAppVersion(context));
				request = requestBuilder.build();
			} else {
				// The POST User-Agent ends with the token from CardUtils.getToken, or an empty
				// string, not with this instance's token field.
				String token = CardUtils.getToken(context);
				if (token == null) {
					token = "";
				}

				okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
				requestBuilder.url(url);
				requestBuilder.header("User-Agent", "Android;" + clientId + ";" + CardUtils.getAppVersion(context) + ";" + token);
				requestBuilder.post(body);
				request = requestBuilder.build();
			}

			try {
				okhttp3.Response response = client.newCall(request).execute();
				if (response.isSuccessful()) {
					return response.body().string();
				}
				// A non-2xx response is closed here so its connection is released. Callers only
				// see null.
				response.close();
				return null;
			} catch (SocketTimeoutException e) {
				return null;
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Turns each entry of the order's detail array into an in-cart Order. The currency comes from
	 * the order, and a price_before_discount that does not parse becomes 0.
	 */
	private List parseOrderItems(JSONObject json) throws JSONException {
		List ret = new ArrayList();
		JSONArray array = json.getJSONArray("detail");

		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = array.getJSONObject(i);

			Order order = new Order(null, null, null, null, null, null, null,
					null, null, 0, 0, false, null, null, false, null, null,
					null);

			order.quantity = item.getInt("amount");
			order.productCode = item.getString("credit_product_id");
			order.name = item.getString("product_name");
			order.unitPrice = (float) item.getDouble("product_price");
			String pricebeforediscount = item
					.getString("price_before_discount");
			if (pricebeforediscount != null) {
				try {
					order.priceBeforeDiscount = Float.valueOf(pricebeforediscount);
				} catch (Exception exception) {
					order.priceBeforeDiscount = 0;
				}
			} else {
				order.priceBeforeDiscount = 0;
			}
			order.inCart = true;
			order.description = item.getString("description");
			order.imageUrl = item.getString("image");
			order.currency = json.getString("currency");
			ret.add(order);
		}
		return ret;
	}

	/**
	 * Fetches a card by custom id and stores it through insertCard. On success status holds the
	 * card id and code is 200. Network and parse failures are reported as code 403 with the
	 * network error text.
	 */
	public ApiResult syncCardByCustomId(String customId) {
		ApiResult info = new ApiResult();
		try {
			JSONObject json = this.requestJson("/v2_get_card_by_custom_id",
					customIdParams, new String[] { customId });

			if (json != null) {
				if (json.getInt("code") == 200) {
					info.status = insertCard(json.getJSONObject("data"));
					info.code = 200;
					info.message = "ok";
				} else {
					info.code = json.getInt("code");
					info.message = json.getString("msg");
				}
			} else {
				info.code = 403;
				info.message = context
						.getString(R.string.MSG_NETWORK_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			info.code = 403;
			info.message = context.getString(R.string.MSG_NETWORK_ERROR);
		}

		return info;
	}

	// Returns flag bits: 1 = force upgrade, 16 = online disabled (also used when the check fails).
	public int checkVersion(String version) {
		// A null version means the installed versionName. Flags combine by OR, so force_upgrade
		// and disable_online both "Y" give 1 | 16 = 17.
		try {
			if (version == null) {
				version = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
			}

			JSONObject result = this.requestJson("/v2_check_version",
					versionParams,
					new String[] { version, "android", clientId });
			// Every failure path, including a null reply, a msg other than OK, and parse errors,
			// returns 16 alone.
			if (result == null) {
				return 16;
			}
			try {
				String msg = result.getString("msg");
				if (msg.contentEquals("OK")) {
					int ret;
					ret = 0;
					JSONArray array = result.getJSONArray("result");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject item = array.getJSONObject(i);
						String name = item.getString("name");
						String value = item.getString("value");
						if (name.contentEquals("force_upgrade")
								&& value.contentEquals("Y")) {
							ret |= 1;
						} else if (name.contentEquals("disable_online")
								&& value.contentEquals("Y")) {
							ret |= 0x10;
						}
					}
					// The profileComplete preference is stored only while a token exists. Both it
					// and fullname trigger broadcasts so open screens can refresh.
					if (result.has("profile_complete") && getToken() != null) {
						boolean profileComplete = result
								.getBoolean("profile_complete");
						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(context).edit();
						editor.putBoolean("profileComplete", profileComplete);
						editor.commit();
						CardUtils.sendBroadcast(context, "update_profile");
					}

					if (result.has("fullname")) {
						String fullname = result.getString("fullname");
						CardUtils.setUsername(context,
								result.getString("fullname"));
						CardUtils.sendBroadcast(context, "update_fullname");
					}

					return ret;
				} else {
					return 16;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return 16;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 16;
	}

	/**
	 * With more than one local category row, it recounts numcard for each category from the card
	 * table and returns the local ids without any request. Otherwise it fetches the store
	 * categories, writes each one, and returns the ids in server order. It returns null when the
	 * reply is null or a parse error occurs.
	 */
	public String[] syncCategories(String category) {
		Cursor c = resolver.query(CardProvider.categoriesUri,
				new String[] { "cat_id" }, null, null, null);

		String[] catIds = null;
		// A single row counts as no categories, so that case also fetches from the server.
		if (c != null && c.getCount() > 1) {
			catIds = new String[c.getCount()];
			ContentValues values = new ContentValues();
			ArrayList operations = new ArrayList();

			while (c.moveToNext()) {
				String catId = c.getString(0);
				// Ids are stored by cursor position, so the array follows the table's query order.
				catIds[c.getPosition()] = catId;
				Cursor c2 = resolver.query(CardProvider.cardsUri,
						new String[] { "card_id" }, "cat_id LIKE ?",
						new String[] { catId }, null);
				values.put("numcard", c2.getCount());
				c2.close();

				operations
						.add(ContentProviderOperation
								.newUpdate(CardProvider.categoriesUri)
								.withValues(values)
								.withSelection("cat_id LIKE ?",
										new String[] { catId }).build());
			}
			try {
				resolver.applyBatch("com.synera.cards.megold", operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
			c.close();
		}

		if (catIds == null) {
			Uri uri = CardProvider.categoriesUri;
			try {
				JSONObject result = this.requestJson("/v2_get_store_categories",
						null, null);
				if (result == null)
					return null;

				JSONArray categories = result.getJSONArray("categories");

				int i = categories.length() - 1;
				ContentValues values = new ContentValues();
				ArrayList operations = new ArrayList();
				catIds = new String[categories.length()];

				for (; i >= 0; i--) {
					JSONObject cat = categories.getJSONObject(i);
					String catId = cat.getString("cat_id");
					catIds[i] = cat.getString("cat_id");
					values.put("cat_id", cat.getString("cat_id"));
					values.put("name", cat.getString("name"));
					values.put("name_th", cat.getString("name_th"));

					c = resolver.query(CardProvider.cardsUri,
							new String[] { "card_id" }, "cat_id LIKE ?",
							new String[] { cat.getString("cat_id") }, null);
					if (c != null) {
						values.put("numcard", c.getCount());
						c.close();
					}

					// Writes each category by update or insert depending on whether the cat_id row
					// exists, and fills numcard from the local card count.
					Cursor cat_cursor = resolver.query(
							uri,
							new String[] { "cat_id" }, "cat_id LIKE ?",
							new String[] { catId }, null);
					if (cat_cursor != null && cat_cursor.getCount() > 0) {
						operations.add(ContentProviderOperation
								.newUpdate(uri)
								.withValues(values)
								.withSelection("cat_id LIKE ?",
										new String[] { catId }).build());
						cat_cursor.close();
					} else {
						if (cat_cursor != null) {
							cat_cursor.close();
						}

						operations
								.add(ContentProviderOperation.newInsert(uri)
										.withValues(values).build());
					}
				}
				resolver.applyBatch("com.synera.cards.megold", operations);
			} catch (JSONException e) {
				return null;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}

		return catIds;
	}

	/**
	 * Logs in with a third-party access token. device_name is the Bluetooth adapter name, or
	 * "Unknown" when it is missing or unreadable. On OK it returns token, uid and user, sets
	 * lastchanged to 0 and newsync to true, so the next syncCards does a full fetch. The token
	 * field of this instance is not set. Failures put the error text under "token".
	 */
	public Bundle loginThirdParty(String at, String user, String service) {
		Bundle info = new Bundle();

		try {
			final String model = DeviceModel.getDeviceName();
			String txt = "Unknown";
			try {
				BluetoothAdapter myDevice = BluetoothAdapter
						.getDefaultAdapter();
				if (myDevice != null) {
					txt = myDevice.getName();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				txt = "Unknown";
			}
			if (txt == null) {
				txt = "Unknown";
			}
			String device_name = txt;
			String os_version = Build.VERSION.RELEASE + "("
					+ Build.VERSION.SDK_INT + ")";
			String appid = service;
			JSONObject result = this.requestJson("/v2_login_third_party",
					loginParams, new String[] { at, user, "fb", model,
							device_name, os_version, service });
			if (result != null) {
				String msg = result.getString("msg");
				if (msg != null && msg.contentEquals("OK")) {
					info.putString("token", result.getString("token"));
					String uid = result.getString("uid");
					info.putString("uid", uid);
					info.putString("user", result.getString("user"));
					info.putBoolean("status", true);

					this.saveLastChanged(0);

					CardUtils.setNewSync(context, true);
				} else {
					info.putString("token", context.getResources().getString(
							R.string.MSG_NETWORK_ERROR));
					info.putBoolean("status", false);
				}
			} else {
				info.putString("token", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
				info.putBoolean("status", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info.putBoolean("status", false);
		}

		return info;
	}

	/**
	 * Turns the server's card list into one batch for the card table, walking it from last to
	 * first. Status A inserts, U updates by card_id, D deletes, and other statuses are skipped.
	 * The highest changed value among written cards is saved as lastchanged for the next
	 * incremental sync. For example, latestChanged 100 with cards changed 90 and 150 saves 150.
	 */
	private void saveCards(JSONArray cards, String token, int latestChanged)
			throws JSONException {
		Uri uri = CardProvider.cardsUri;
		String cardId;
		String category;
		String catId;
		String thumb;
		String picture;

		int length = cards.length();
		int j;
		ContentValues values;
		ContentValues imgValues;
		ArrayList operations;
		int i;

		int changed;

		i = length - 1;
		operations = new ArrayList();
		for (; i >= 0; i--) {
			values = new ContentValues();
			JSONObject card = cards.getJSONObject(i);

			// Ids starting with "OL" are online cards. Other cards are photo cards whose images
			// are stored in the image table.
			boolean is_online = card.getString("card_id").startsWith("OL");

			cardId = card.getString("card_id");
			String flatLog = cardId + ";" + is_online;
			values.put("card_id", cardId);
			String statusx = card.getString("status");

			String statusLog = cardId + ";" + statusx;

			if (statusx.contentEquals("A") || statusx.contentEquals("U")) {
				catId = card.getString("cat_id");
				category = card.getString("category");
				String mapLog = cardId + ";" + catId;

				// A card with no category is filed under "others" as status U, so even an "A" card
				// becomes an update.
				if (catId == null || catId.contentEquals("null")) {
					String log = cardId + ";" + catId;
					catId = "8";
					category = "others";
					statusx = "U";
				}

				String statusLog2 = cardId + ";";
				values.put("status", statusx);
				values.put("category", category);
				values.put("cat_id", catId);

				values.put("pin", card.getString("pin"));
				values.put("card_description", card.getString("description"));

				if (card.has("sscreated")) {
					values.put("sscreated", card.getInt("sscreated"));
				}

				values.put("created", card.getInt("created"));
				values.put("expire_date", card.getInt("expire_date"));

				statusLog2 = cardId + ";";
				try {
					values.put("unique_id", card.getInt("unique_id"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				changed = card.getInt("changed");

				values.put("changed", changed);

				// Deleted cards never reach this, so only written cards move the saved value
				// forward.
				changed = changed > latestChanged ? changed : latestChanged;

				statusLog = cardId + ";";

				if (is_online) {
					thumb = card.getString("images") + "/crop";
					picture = card.getString("images") + "/full";

					if (card.has("menu")) {
						JSONArray menu = card.getJSONArray("menu");
						String menuValue = menu.toString();
						values.put("menu_config", menu.toString());
					}

					JSONArray apps = card.getJSONArray("app");
					int appCount = apps.length();

					int type_coupon = 0;

					for (j = 0; j < appCount; j++) {
						String app = apps.getString(j);
						if (app.contentEquals("comment")) {
							values.put("has_comment", 1);
						} else if (app.contentEquals("helpdesk")) {
							values.put("has_helpdesk", 1);
						} else if (app.contentEquals("shop")) {
							values.put("has_shop", 1);
						} else if (app.contentEquals("shop_buy")) {
							values.put("has_shop_buy", 1);
						} else if (app.contentEquals("coupon")) {
							values.put("has_coupon", 1);
						} else if (app.contentEquals("self_redeem_points")) {
							values.put("has_self_redeem", 1);
						} else if (app.contentEquals("enable_referrer")) {
							values.put("has_referer", 1);
						} else if (app.contentEquals("enable_plastic")) {
							values.put("has_plastic", 1);
						} else if (app.contentEquals("point")) {
							values.put("has_point", 1);
						} else if (app.contentEquals("credits")) {
							values.put("has_credits", 1);
						} else if (app.contentEquals("offlinepoint")) {
							values.put("has_offlinepoint", 1);
						} else if (app.contentEquals("commentpost")) {
							values.put("has_commentpost", 1);
						} else if (app.contentEquals("use_coupon_no_qr")) {
							type_coupon = 1;
						} else if (app.contentEquals("use_coupon_with_qr")) {
							type_coupon = 2;
						} else if (app.contentEquals("use_coupon_by_merchant")) {
							type_coupon += 3;
						} else if (app.contentEquals("use_point_no_qr")) {
							values.put("type_point", 0);
						} else if (app.contentEquals("use_point_with_qr")) {
							values.put("type_point", 1);
						} else if (app.contentEquals("use_point_by_merchant")) {
							values.put("type_point", 2);
						}
					}

					values.put("type_coupon", type_coupon);

					int isNoti = 0;
					if (card.getString("noti").contentEquals("Y")) {
						isNoti = 1;
					}

					int isHide = 0;

					if (card.getString("hide").contentEquals("Y")) {
						isHide = 1;
					}

					values.put("card_type", CardDbHelper.cameraId);
					values.put("noti", isNoti);
					values.put("mnoti", 0);
					values.put("hide", isHide);
					values.put("mhide", 0);
					// Online card rows get img_update from the reply, and mnoti and mhide reset to
					// 0, which clears syncFlags' pending changes for the card.
					values.put("img_update", card.getString("img_updated"));

					if (card.has("level_id")) {
						String levelId;
						levelId = card.getString("level_id");
						if (levelId == null || levelId.contentEquals("null")) {
							levelId = "";
						}
						values.put("level_id", levelId);
					}

					if (card.has("branch")) {
						String branchName;
						branchName = card.getString("branch");
						if (branchName == null
								|| branchName.contentEquals("null")) {
							branchName = "";
						}
						values.put("branch", branchName);
					}

				} else {
					picture = null;
					thumb = null;
					values.put("card_type", CardDbHelper.MODE_FIRST);

					JSONArray images = card.getJSONArray("images");

					j = images.length() - 1;
					String imageLog = j + ";";

					thumb = card.getString("images_thumb");

					// The card's old image rows are deleted at once, outside the batch, and the
					// new rows are added to the batch below.
					resolver.delete(CardProvider.imagesUri, "card_id like ?",
							new String[] { card.getString("card_id") });

					int local_id = 1;
					boolean defaultChoosen = false;
					
					for (; j >= 0; j--) {
						JSONObject image = images.getJSONObject(j);

						String thumbLog = j + ";" + image.getInt("thumb");

						// The URL carries the token and device id, and image_id is its MD5. A new
						// token therefore gives new image ids.
						String url = ServerUrls.baseUrl
								+ image.getString("path") + "?token=" + token
								+ "&uuid=" + this.deviceUuid;
						String hex = this.md5Hex(url);

						int order;
						order = image.getInt("order");
						String fid = image.getString("fid");
						int thumbFlag;

						thumbFlag = image.getInt("thumb");

						imgValues = new ContentValues();
						imgValues.put("card_id", card.getString("card_id"));

						imgValues.put("img_order", order);
						imgValues.put("img_url", url);
						imgValues.put("image_id", hex);
						imgValues.put("status", "N");
						imgValues.put("fid", fid);
						imgValues.put("local_id", local_id++);

						if (thumbFlag == 1) {
							defaultChoosen = true;
						}

						// The j == 0 image is the last one visited, so it becomes the default only
						// when no image had thumb 1. For example, with three images and none
						// flagged, images[0] gets defaultOrder 1; if images[2] is flagged,
						// images[0] keeps 0.
						if (j == 0 && !defaultChoosen) {
							thumbFlag = 1;
						}
						
						imgValues.put("defaultOrder", thumbFlag);

						operations.add(ContentProviderOperation
								.newInsert(CardProvider.imagesUri)
								.withValues(imgValues).build());
					}
				}

				// Photo cards use images_thumb. If that is empty or one character long, picture is
				// null and thumb_id stays unset.
				if (thumb != null && thumb.length() > 1) {
					values.put("thumb_id", thumb);
				} else if (picture != null && picture.length() > 1) {
					values.put("thumb_id", picture);
				}

				values.put("name", card.getString("name"));

				if (statusx.contentEquals("A")) {
					operations.add(ContentProviderOperation.newInsert(uri)
							.withValues(values).build());
				} else {
					operations.add(ContentProviderOperation.newUpdate(uri)
							.withValues(values)
							.withSelection("card_id like ?",
									new String[] { cardId }).build());
				}

				latestChanged = changed;
			} else if (statusx.contentEquals("D")) {
				operations.add(ContentProviderOperation.newDelete(uri)
						.withSelection("card_id like ?",
								new String[] { cardId }).build());
			}
		}
		try {
			resolver.applyBatch("com.synera.cards.megold", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

		// This value is sent as the update parameter of the next syncCards that is not a new sync.
		this.saveLastChanged(latestChanged);

	}

	/**
	 * Returns ANDROID_ID, saved as the "muuid" preference on the first call and read from there
	 * afterwards.
	 */
	public static String loadOrCreateUuid(Context context) {
		String uuid = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("muuid", null);
		if (uuid == null) {
			uuid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
			editor.putString("muuid", uuid);
			editor.commit();
		}
		return uuid;
	}

	/**
	 * Posts to baseUrl + api with the body from buildRequest, which is never null, so this is
	 * always a POST. Returns null for a failed or empty reply. A reply that is not JSON throws
	 * JSONException to the caller.
	 */
	private JSONObject requestJson(String api, String[] keys, String[] values)
			throws JSONException {
		long startTime = System.currentTimeMillis();
		String requestLog = baseUrl + api;
		String url = StringUtils.joinParam(new StringBuilder(), baseUrl, api);
		okhttp3.RequestBody body = buildRequest(api, keys, values);
		String result = sendRequest(url, body);
		String resultQuery = baseUrl + api;
		String buffer = ";" + result;

		JSONObject json = null;

		if (result != null && !result.isEmpty()) {
			json = new JSONObject(result);
			try {
				String msg = json.getString("msg");
				// A msg of "Access Denied", in any letter case, removes every account of the app's
				// type. The reply is still returned so the caller handles it as usual.
				if (msg != null && msg.equalsIgnoreCase("Access Denied")) {
					AccountManager am = AccountManager.get(context);
					Account accounts[] = am.getAccountsByType(context
							.getResources().getString(R.string.account_type));
					for (int i = 0; i < accounts.length; i++) {
						am.removeAccount(accounts[i], null, null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		long time = System.currentTimeMillis() - startTime;
		long millis = time;
		String str = baseUrl + api + ";" + millis;
		return json;
	}

	private void saveLastChanged(int lastChanged) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("lastchanged", lastChanged);
		editor.commit();
	}

	public static boolean isNewLogin(Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean isNewLogin;
		// Reads false only after setNewLogin(false), which syncCards calls once it has saved
		// cards.
		isNewLogin = prefs.getBoolean("isnewlogin", true);

		return isNewLogin;
	}

	/**
	 * Subscribes to a private card with a TOTP code. The server's code is copied into the Bundle
	 * whenever the reply has one.
	 */
	public Bundle subscribePrivateCard(String cardId, String code) {
		Bundle info = new Bundle();
		try {
			JSONObject result = this.requestJson("/v2_subscribe_private_card",
					privateCardParams, new String[] { cardId, code });
			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else if (result.has("code")) {
				int c = result.getInt("code");
				info.putInt("code", c);
				if (c == 200) {
					info.putBoolean("status", true);
					info.putString("msg", result.getString("msg"));
				} else {
					info.putBoolean("status", false);
					info.putString("msg", result.getString("msg"));
				}
			} else {
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
				info.putBoolean("status", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		} catch (Exception e) {
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		}

		return info;
	}

	/**
	 * Selects the local table for a feed type: 1 is comments, 2 is coupons, and any other value is
	 * the general feeds table.
	 */
	private Uri uriForType(int type) {
		StringUtils.logValue(";", type);
		Uri uri;
		switch (type) {
		case 1:
			uri = CardProvider.commentFeedsUri;
			break;
		case 2:
			uri = CardProvider.couponFeedsUri;
			break;
		default:
			uri = CardProvider.feedsUri;
			break;
		}

		return uri;
	}

	private String pickShippingMethodId(String shipping_method, List shippings) {
		// An empty or "null" server value takes the first selected method, else the first in the
		// list. With no methods at all, get(0) throws IndexOutOfBoundsException.
		if (shipping_method == null || shipping_method.isEmpty()
				|| shipping_method.contentEquals("null")) {
			for (Iterator iterator = shippings.iterator(); iterator.hasNext();) {
				ShipmentMethod method = (ShipmentMethod) iterator.next();
				if (method.selected) {
					return String.valueOf(method.id);
				}
			}
			return String.valueOf(((ShipmentMethod) shippings.get(0)).id);
		} else {
			return shipping_method;
		}
	}

	/**
	 * Fetches the "for you" products from offset and parses them with an empty label and canBuy
	 * true. Any failure gives "No Connection".
	 */
	public TaskResult getProductsForYou(String cardId, int offset) {
		TaskResult info;
		JSONObject result;
		try {
			result = this.requestJson("/v2_get_products_foryou",
					cardOffsetParams, new String[] { cardId,
							String.valueOf(offset) });

			return this.parseProducts(cardId, "", true, result);
		} catch (Exception e) {
			e.printStackTrace();
			info = new TaskResult();
			info.success = false;
			info.message = "No Connection";
			return info;
		}
	}

	/**
	 * Fetches the card list changed since lastchanged, or everything (update 0) while newsync is
	 * true. The cards are saved through saveCards, and the per-card nears order and unread_feeds
	 * counts are refreshed. Returns false only when parsing or a write throws. A null reply writes
	 * nothing and still returns true.
	 */
	public Boolean syncCards() {
		Uri uri = CardProvider.cardsUri;

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean isNewSync;

		isNewSync = prefs.getBoolean("newsync", true);
		int latestChanged = 0;
		if (!isNewSync) {
			latestChanged = PreferenceManager.getDefaultSharedPreferences(
					context).getInt("lastchanged", 0);
		}

		StringUtils.logValue(":", latestChanged);

		try {
			double lat = CardUtils.getLatitude(context);
			double lon = CardUtils.getLongitude(context);

			JSONObject result;
			// A coordinate above 900 means no known position, so only the update value is sent.
			if (lat > 900 || lon > 900) {
				result = this.requestJson("/v2_get_cards", updateParams,
						new String[] { String.valueOf(latestChanged) });
			} else {
				result = this.requestJson("/v2_get_cards", updateParams,
						new String[] { String.valueOf(latestChanged),
								String.valueOf(lat), String.valueOf(lon) });
			}

			if (result != null) {
				JSONArray cards = result.getJSONArray("cards");

				this.saveCards(cards, this.getToken(), latestChanged);

				this.setNewLogin(false);

				JSONObject nears = result.getJSONObject("near");
				Iterator<String> near_keys = nears.keys();
				ContentValues cardValues = new ContentValues();
				// Clears nears on every card first, so cards missing from this reply drop back to
				// 0.
				cardValues.put("nears", 0);
				resolver.update(uri, cardValues, null, null);

				// Near cards get increasing values from Integer.MIN_VALUE in the order keys()
				// returns them. For example, keys a and b get MIN_VALUE and MIN_VALUE+1, and both
				// sort before the other cards at 0 in ascending order.
				int sequence = Integer.MIN_VALUE;
				while (near_keys.hasNext()) {
					String cardId = near_keys.next();
					cardValues = new ContentValues();
					cardValues.put("nears", sequence);
					sequence++;

					int num = resolver.update(uri, cardValues, "card_id like ?",
							new String[] { cardId });
				}

				JSONObject unread = result.getJSONObject("unread_feeds");
				Iterator<String> keys = unread.keys();
				cardValues = new ContentValues();
				// unread_feeds is reset to 0 for all cards before the reply's counts are written,
				// so a card missing from the reply ends at 0.
				cardValues.put("unread_feeds", 0);
				resolver.update(uri, cardValues, null, null);

				while (keys.hasNext()) {
					String cardId = keys.next();
					final int count = unread.getInt(cardId);
					cardValues = new ContentValues();
					cardValues.put("unread_feeds", count);
					resolver.update(uri, cardValues, "card_id like ?",
							new String[] { cardId });
				}
			}
		} catch (JSONException e) {
			return false;
		} catch (Exception ex) {
			return false;
		}

		// newsync is cleared only after a run that did not throw, so a failed first sync is
		// retried in full.
		if (isNewSync) {
			CardUtils.setNewSync(context, false);
		}
		return true;
	}

	/**
	 * Logs in with a user name and MD5-hashed password at /v2_login, calling sendRequest directly,
	 * so the Access Denied handling of requestJson does not apply. On OK it keeps the token on
	 * this instance, resets lastchanged to 0 and sets newsync. A network failure puts the error
	 * text under "token".
	 */
	public Bundle login(String username, String password) {
		String msg;
		Bundle info = new Bundle();
		String[] keys = { "user", "pass", "mode", "uuid", "model",
				"device_name", "os_version", "custom_id" };

		final String model = DeviceModel.getDeviceName();
		String txt = "Unknown";
		try {
			BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
			if (myDevice != null) {
				txt = myDevice.getName();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			txt = "Unknown";
		}
		if (txt == null) {
			txt = "Unknown";
		}
		String device_name = txt;
		String os_version = Build.VERSION.RELEASE + "("
				+ Build.VERSION.SDK_INT + ")";
		String custom_id = this.clientId;

		String[] values = { username, md5Hex(password), "slogin",
				deviceUuid, model, device_name, os_version, custom_id };

		String url = StringUtils.joinParam(new StringBuilder(), baseUrl,
				"/v2_login");

		// "login" as api keeps buildRequest from adding token and a second uuid. The real path is
		// already in url.
		okhttp3.RequestBody body = buildRequest("login", keys, values);

		String result = sendRequest(url, body);

		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				msg = json.getString("msg");
				if (msg.contentEquals("OK")) {

					final String log = "token=" + json.getString("token");
					token = json.getString("token");
					final String uid = json.getString("uid");
					info.putString("token", token);
					info.putString("uid", uid);
					info.putString("user", json.getString("user"));
					info.putBoolean("status", true);
					this.saveLastChanged(0);
					CardUtils.setNewSync(context, true);
				} else {
					info.putString("msg", msg);
					info.putBoolean("status", false);
				}
			} catch (JSONException e) {
				String jsonMsg = e.getMessage();
				e.printStackTrace();
				info.putBoolean("status", false);
				// A reply that failed to parse the first time fails again here, so msg ends up
				// holding the parser's error message.
				try {
					JSONObject json = new JSONObject(result);
					msg = json.getString("msg");
					info.putString("msg", msg);
				} catch (JSONException e1) {
					msg = e1.getMessage();
					info.putString("msg", msg);
				}
			}
		} else {
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "token");
			info.putBoolean("status", false);
		}

		return info;
	}

	public void setNewLogin(boolean value) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String isNewString = "setisnew:" + value;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isnewlogin", value);
		editor.commit();
	}

	/**
	 * Binds a plastic card code to the card. profile is sent as "Y" or "N". On success msg holds
	 * the code sent, and code is copied from the reply in both outcomes.
	 */
	public Bundle bindPlasticCard(String cardId, String code, boolean profile) {
		Bundle info = new Bundle();

		try {
			JSONObject result;

			if (profile) {
				result = requestJson("/v2_bind_plastic_card",
						plasticBindParams, new String[] { cardId, code, "Y" });
			} else {
				result = requestJson("/v2_bind_plastic_card",
						plasticBindParams, new String[] { cardId, code, "N" });
			}

			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else if (result.getInt("code") == 200) {
				info.putBoolean("status", true);
				info.putString("msg", code);
				info.putInt("code", result.getInt("code"));
			} else {
				info.putBoolean("status", false);
				info.putInt("code", result.getInt("code"));
				info.putString("msg", result.getString("msg"));
			}
		} catch (JSONException e) {
			info.putBoolean("status", false);
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
		}

		return info;
	}

	/**
	 * Sends the payment SMS, marks the card as waiting ("W"), and tells handler to retry the
	 * subscription with hash and the confirm code, which it then returns. The sent and delivered
	 * broadcasts carry the amount and confirm code.
	 */
	public String sendPaymentSms(SubscribeListener handler, String cardId,
			String hash, String confirmCode, String amount) {
		String sentCardPrice = context.getString(R.string.action_sms_send);
		Intent sentIntent = new Intent(sentCardPrice);
		sentIntent.putExtra("cardprice", amount);
		sentIntent.putExtra("confirmcode", confirmCode);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				sentIntent, 0);

		String deliverActionString = context
				.getString(R.string.action_sms_deliver);
		Intent deliverIntent = new Intent(deliverActionString);
		deliverIntent.putExtra("cardprice", amount);
		deliverIntent.putExtra("code", confirmCode);
		PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(
				context, 0, deliverIntent, 0);

		// amount must parse as a float. It is rounded to the nearest whole number to look up its
		// code, so "48.6" rounds to 49 and takes the entry for 49.
		String codePrice = (String) priceCodes.get(Math.round(Float
				.parseFloat(amount)));
		String destination = StringUtils.builderOf("4210").append(codePrice)
				.toString();

		String message = StringUtils.prefixed("7011", confirmCode);

		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(destination, null, message,
				pendingIntent, deliverPendingIntent);

		this.setSubscribedFlag(cardId, "W");
		handler.onSubscribeRetry(cardId, hash, confirmCode);

		return confirmCode;
	}

	/**
	 * Empty arrays send no parameters, so only token, uuid, locale and version go out. A reply
	 * without uid reports its msg with status false.
	 */
	public Bundle getUid() {
		Bundle info = new Bundle();
		try {
			JSONObject result = requestJson("/v2_get_uid", new String[] {},
					new String[] {});
			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else if (result.has("uid")) {
				info.putString("uid", result.getString("uid"));
				info.putString("msg", result.getString("msg"));
				info.putBoolean("status", true);
			} else {
				info.putString("msg", result.getString("msg"));
				info.putBoolean("status", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		} catch (Exception e) {
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		}
		return info;
	}

	/**
	 * Loads one page of a post's comments into the comment table and returns min and max created
	 * times, both -1 when the page is empty. When to is not positive it first sends pending
	 * deletes and, on success, clears the feed's local comments before writing. For example,
	 * comments created at 100, 300 and 200 give min 100 and max 300.
	 */
	public Bundle getPostComments(String feedId, long from, long to) {
		Bundle info = new Bundle();
		try {
			JSONObject result;
			if (from > 0 && to > 0) {
				result = requestJson("/v2_get_post_comments",
						postCommentsParams,
						new String[] { feedId, String.valueOf(to),
								String.valueOf(from) });
			} else if (to > 0) {
				result = requestJson("/v2_get_post_comments",
						postCommentsParams,
						new String[] { feedId, String.valueOf(to) });
			} else {
				deletePendingComments(feedId);
				result = requestJson("/v2_get_post_comments",
						postCommentsParams, new String[] { feedId });
			}

			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else {
				String msg = result.getString("msg");
				if (msg.contentEquals("OK")) {
					if (to <= 0) {
						Uri uri = CardProvider.postCommentUri;
						String select = " feed_id like ?";
						String[] values = new String[1];
						values[0] = feedId;
						resolver.delete(uri, select, values);
					}
					info.putBoolean("status", true);
					info.putString("msg", msg);
					JSONArray comments = result.getJSONArray("comments");
					int l = comments.length();
					int commentCount = result.getInt("comment_count");
					int likeCount = result.getInt("like_count");

					ContentValues values = new ContentValues();
					values.put("like_count", likeCount);
					values.put("comment_count", commentCount);

					// The post's like and comment counts on its feed row are refreshed with every
					// page.
					int num = resolver.update(CardProvider.feedsUri, values,
							" feed_id like ?", new String[] { feedId });

					long oldest = -1;
					long latest = -1;

					for (int i = 0; i < l; i++) {
						JSONObject item = comments.getJSONObject(i);
						values = new ContentValues();

						long created = Long
								.valueOf(item.getString("created"));
						if (oldest < 0 || oldest > created) {
							oldest = created;
						}
						if (latest < 0 || latest < created) {
							latest = created;
						}
						values.put("_id",
								Integer.valueOf(item.getString("cid")));
						values.put("comment", item.getString("comment"));
						values.put("name", item.getString("name"));
						values.put("created", created);
						values.put("image", item.getString("image"));
						values.put("feed_id", feedId);
						values.put("uid", item.getString("uid"));

						// Upsert by comment id: update first, and insert when no row has that _id.
						num = resolver.update(CardProvider.postCommentUri,
								values, " _id like ?",
								new String[] { item.getString("cid") });

						String flag = ";" + num;

						if (num < 1) {
							resolver.insert(CardProvider.postCommentUri, values);
						}
					}

					info.putLong("min", oldest);
					info.putLong("max", latest);
				} else {
					info.putString("msg", msg);
					info.putBoolean("status", false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		} catch (Exception e) {
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		}
		return info;
	}

	/**
	 * Redeems a point product. creditName is sent as pp_id, and thaiId with creditCardId are sent
	 * only when thaiId is non-empty. On a 200 reply it returns card_id, new, now, id (the
	 * transaction id) and remark. addin is true only for code 312.
	 */
	public Bundle usePointProduct(String cardId, String creditName, String thaiId,
			String creditCardId) {
		Bundle info = new Bundle();

		try {
			JSONObject result;
			if (thaiId != null && !thaiId.isEmpty()) {
				result = requestJson("/v2_use_point_product",
						usePointProductParams, new String[] { cardId,
								creditName, thaiId, creditCardId });
			} else {
				result = requestJson("/v2_use_point_product",
						usePointProductParams, new String[] { cardId,
								creditName });
			}

			info.putBoolean("addin", false);

			if (result == null) {
				info.putBoolean("status", false);
				info.putString("msg", context.getResources().getString(
						R.string.MSG_NETWORK_ERROR));
			} else {
				int code = result.getInt("code");
				if (code == 200) {
					info.putBoolean("status", true);
					info.putString("card_id",
							result.getJSONObject("data").getString("card_id"));
					info.putString("new",
							result.getJSONObject("data").getString("new"));
					info.putString("now",
							result.getJSONObject("data").getString("now"));
					info.putString("id", result.getJSONObject("data")
							.getString("transaction_id"));
					info.putString("remark",
							result.getJSONObject("data").getString("remark"));
					info.putString("msg", result.getString("msg"));
				} else if (code == 312) {
					// addin points
					info.putString("msg", result.getString("msg"));
					info.putBoolean("status", false);
					info.putBoolean("addin", true);
				} else {
					info.putString("msg", result.getString("msg"));
					info.putBoolean("status", false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		} catch (Exception e) {
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "msg");
			info.putBoolean("status", false);
		}
		return info;
	}

	/**
	 * Delegates to ApiClient.fetchMessages against ServerUrls.baseUrl and returns the long it
	 * gives back.
	 */
	public long fetchRemoteLong(String url, long tag) {
		ApiClient client = new ApiClient(context, ServerUrls.baseUrl);
		long sinceTag = client.fetchMessages(url, tag);
		return sinceTag;
	}

	/**
	 * Runs a nearby search as a GET with a default OkHttp client, ten results per page from
	 * offset. An empty or null keyword is left out of the query. The tag is inserted without URI
	 * encoding. Returns the companies found, or an empty list on failure, never null.
	 */
	public ArrayList searchNearby(int offset, String tag, String keyword) {
		String url = String
				.format("https://search.synera.com/mapsearch/json/search?locale=th&tag=%s&span=360&limit=10&keyword=%s&key=YOUR_MAP_API_KEY&offset=%d",
						tag, Uri.encode(keyword), offset);

		if (keyword == null || keyword.isEmpty()) {
			url = String
					.format("https://search.synera.com/mapsearch/json/search?locale=th&tag=%s&span=360&limit=10&key=YOUR_MAP_API_KEY&offset=%d",
							tag, offset);
		}

		ArrayList companies = new ArrayList();

		try {
			okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
			okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
			requestBuilder.url(url);
			okhttp3.Request request = requestBuilder.build();

			okhttp3.Response response = null;
			try {
				response = client.newCall(request).execute();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// The body is parsed whatever the HTTP status, so a non-JSON error page throws
			// JSONException and gives an empty list.
			if (response != null && response.body() != null) {
				String resultData = response.body().string();
				JSONObject result = new JSONObject(resultData);
				JSONArray data = result.getJSONArray("data");
				int length = data.length();
				for (int i = 0; i < length; i++) {
					ContactInfo info = new ContactInfo();
					JSONObject item = data.getJSONObject(i);
					info.address = item.getString("address");
					info.id = item.getString("id");
					info.name = item.getString("name");
					double lat = item.getDouble("lat");
					double lon = item.getDouble("lon");
					info.tel = item.getString("tel");
					companies.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return companies;

	}

	/**
	 * Lists online cards for the store screen as SearchSettings items, or returns null on a null
	 * reply or any parse error. The value array built in the first if-chain must line up with the
	 * key array chosen in the second, and the two chains test forYou, keywords and getNear in
	 * different orders.
	 */
	public ArrayList getOnlineCards(int offset, String keywords, String category,
			boolean forYou, boolean getNear) {
		ArrayList items;
		JSONObject result;
		JSONArray cards;
		int length;
		items = new ArrayList();
		try {
			String[] params;
			double lat = CardUtils.getLatitude(context);
			double lon = CardUtils.getLongitude(context);
			String log = lat + "," + lon;
			if (forYou) {
				params = new String[] { category, String.valueOf(offset),
						"featured" };
			} else if (!getNear || keywords == null) {
				// Example: keywords "tea", getNear false and a known position give {category,
				// offset, "tea", lat, lon}. The second chain pairs them with searchNoModeParams as
				// category, offset, keyword, lat, lon.
				if (lat > 900 || lon > 900) {
					if (keywords != null) {
						params = new String[] { category,
								String.valueOf(offset), keywords };
					} else {
						params = new String[] { category,
								String.valueOf(offset) };
					}
				} else {
					if (keywords != null) {
						params = new String[] { category,
								String.valueOf(offset), keywords,
								String.valueOf(lat), String.valueOf(lon) };
					} else if (getNear) {
						// "notown" is sent as the mode when getNear is set.
						params = new String[] { category,
								String.valueOf(offset), "notown",
								String.valueOf(lat), String.valueOf(lon) };
					} else {
						params = new String[] { category,
								String.valueOf(offset), String.valueOf(lat),
								String.valueOf(lon) };
					}
				}
			} else {
				if (lat > 900 || lon > 900) {
					params = new String[] { category, String.valueOf(offset),
							keywords, "notown" };
				} else {
					params = new String[] { category, String.valueOf(offset),
							keywords, "notown", String.valueOf(lat),
							String.valueOf(lon) };
				}
			}

			if (forYou) {
				result = this.requestJson("/v2_get_online_cards",
						categoryModeParams, params);
			} else if (keywords != null && getNear) {
				result = this.requestJson("/v2_get_online_cards",
						keywordModeParams, params);
			} else if (keywords != null) {
				result = this.requestJson("/v2_get_online_cards",
						searchNoModeParams, params);
			} else if (getNear) {
				result = this.requestJson("/v2_get_online_cards",
						categoryModeNearParams, params);
			} else {
				result = this
						.requestJson("/v2_get_online_cards",
								categoryLocationParams, params);
			}

			if (result == null) {
				return null;
			}

			// The list may arrive under data or cards. With neither key, an empty array is used.
			if (result.has("data")) {
				cards = result.getJSONArray("data");
			} else if (result.has("cards")) {
				cards = result.getJSONArray("cards");
			} else {
				cards = new JSONArray("[]");
			}

			final String results = cards.toString();
			length = cards.length();

			String flag = length + ";" + "0";
			for (int i = 0; i < length; i++) {
				JSONObject card = cards.getJSONObject(i);

				SearchSettings dc = new SearchSettings();

				dc.selfSubscribe = card.getString("self_subscribe").contentEquals("Y");
				String index = ";" + i;
				dc.cardId = card.getString("card_id");
				dc.page = i + offset;
				dc.name = card.getString("name");
				dc.description = card.getString("description");

				// price must be an integer string, or Integer.valueOf throws and the whole call
				// returns null.
				dc.price = Integer.valueOf(card.getString("price"));
				dc.image = card.getString("image");

				// subscribe state: 2 subscribed, 1 waiting, 0 not subscribed
				String subscribed = card.getString("subscribed");
				if (subscribed.toUpperCase().contentEquals("Y")) {
					dc.expireTime = card.getInt("expired");
					dc.subscribeState = 2;
					dc.subscribed = true;
				} else if (subscribed.toUpperCase().contentEquals("W")) {
					dc.expireTime = 0;
					dc.subscribeState = 1;
					dc.subscribed = false;
				} else {
					dc.expireTime = card.getInt("expired");
					dc.subscribeState = 0;
					dc.subscribed = false;
				}

				// Status maps NEW to 1, HOT to 2, UNVERIFIED to 3, and anything else to 0.
				String statusString = card.getString("status");
				if (statusString.contentEquals("NEW")) {
					dc.status = 1;
				} else if (statusString.contentEquals("HOT")) {
					dc.status = 2;
				} else if (statusString.contentEquals("UNVERIFIED")) {
					dc.status = 3;
				} else {
					dc.status = 0;
				}
				dc.full = card.getString("full").contentEquals("Y");

				items.add(dc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return items;
	}

	/**
	 * Stores one page of online cards for a category, with ordering set to page offset plus index.
	 * It then recounts numonline for every category and copies each category's name onto its
	 * online cards. Returns how many cards the page held, or 0 when the fetch failed, though the
	 * recount still runs.
	 */
	public int syncOnlineCards(String category, int from) {
		int s = 0;
		try {
			Uri uri = CardProvider.cardsOnlineUri;
			JSONArray cards = requestJson("/v2_get_online_cards", searchParams,
					new String[] { category, String.valueOf(from) })
					.getJSONArray("cards");
			s = cards.length();
			ContentValues values = new ContentValues();
			ArrayList operations = new ArrayList();
			for (int i = 0; i < s; i++) {
				String index = ";" + i;
				JSONObject card = cards.getJSONObject(i);
				String card_id = card.getString("card_id");
				values.put("_id", card_id);
				values.put("name", card.getString("name"));
				values.put("cat_id", card.getString("cat_id"));
				values.put("subscribed", card.getString("subscribed"));
				values.put("description", card.getString("description"));
				values.put("price", card.getString("price"));
				values.put("image", card.getString("image"));
				values.put("merchant", card.getString("merchant"));
				values.put("statusonline", card.getString("status"));
				// Each stored card is reset to published with has_helpdesk and has_shop at 0.
				// syncOnlineCardDetail fills in the full detail later.
				values.put("publish", "Y");
				values.put("has_helpdesk", 0);
				values.put("has_shop", 0);
				values.put("ordering", i + from);

				Cursor c = resolver.query(uri, new String[] { "_id" },
						"_id LIKE ?", new String[] { card_id }, null);

				if (c != null && c.getCount() > 0) {
					operations.add(ContentProviderOperation.newUpdate(uri)
							.withValues(values)
							.withSelection("_id LIKE ?", new String[] { card_id })
							.build());
					c.close();
				} else {
					if (c != null) {
						c.close();
					}
					operations.add(ContentProviderOperation.newInsert(uri)
							.withValues(values).build());
				}
			}
			resolver.applyBatch("com.synera.cards.megold", operations);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Uri cat_uri = CardProvider.categoriesUri;
		Uri online_uri = CardProvider.cardsOnlineUri;

		Cursor c = resolver.query(cat_uri, new String[] { "cat_id,name" }, null,
				null, null);
		Cursor cur1;
		ArrayList operations = new ArrayList();

		// The loop adds two updates per category. It ends only when the cursor is exhausted or
		// null, and then applies all of them in one batch.
		while (true) {

			if (c != null && c.moveToNext()) {
				String id = c.getString(0);
				String name = c.getString(1);

				cur1 = resolver.query(online_uri, new String[] { "_id" },
						"cat_id LIKE ?", new String[] { id }, null);

				int cur1_count = 0;
				if (cur1 != null) {
					cur1_count = cur1.getCount();
					cur1.close();
				}

				ContentValues values = new ContentValues();
				ContentValues updateValue = new ContentValues();

				values.put("numonline", Integer.valueOf(cur1_count));
				updateValue.put("category", name);

				operations.add(ContentProviderOperation.newUpdate(cat_uri)
						.withValues(values)
						.withSelection("cat_id LIKE ?", new String[] { id })
						.build());
				operations.add(ContentProviderOperation.newUpdate(online_uri)
						.withValues(updateValue)
						.withSelection("cat_id LIKE ?", new String[] { id })
						.build());

			} else {
				try {
					resolver.applyBatch("com.synera.cards.megold", operations);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}

				if (c != null) {
					c.close();
				}
				return s;
			}
		}
	}

	/**
	 * Passes this instance's token on to getFeedsByType.
	 */
	public Bundle getFeeds(String cardId, int feed_type, long from, long to) {
		return getFeedsByType(this.getToken(), cardId, feed_type, from, to);
	}

	/**
	 * Posts a comment, with an optional image file path, to a feed. On success it marks the feed
	 * row as commented.
	 */
	public Bundle commentFeed(String feedId, String comment, String image) {
		Bundle info = new Bundle();
		try {
			JSONObject result;
			if (image != null) {
				result = this.requestJson("/v2_update_feed", feedActionParams,
						new String[] { feedId, "comment", comment, image });
			} else {
				result = this.requestJson("/v2_update_feed", feedActionParams,
						new String[] { feedId, "comment", comment });
			}
			if (result != null && result.getString("result").contentEquals(
					"Success")) {
				info.putBoolean("status", true);
				ContentValues values = new ContentValues();
				values.put("commented", 1);
				resolver.update(CardProvider.feedsUri, values,
						" feed_id like ?", new String[] { feedId });
			}
		} catch (JSONException e) {
			info.putBoolean("status", false);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Gives the server's app name for a feed type, using the same type numbers as uriForType.
	 */
	private String uriTypeName(int type) {
		StringUtils.logValue(";", type);
		switch (type) {
		case 1:
			return "comment";
		case 2:
			return "coupon";
		default:
			return "default";
		}
	}

	// Bit mask of usable weekdays: Monday = 1 ... Sunday = 64.
	private int parseDaysMask(JSONArray days) throws JSONException {
		// Unknown day names are ignored. For example, ["MON","WED","SUN"] gives 1 | 4 | 64 = 69.
		int length = days.length();
		int mask = 0;
		for (int i = 0; i < length; i++) {
			String day = days.getString(i);
			if (day.contentEquals("MON")) {
				mask |= 1;
			} else if (day.contentEquals("TUE")) {
				mask |= 2;
			} else if (day.contentEquals("WED")) {
				mask |= 4;
			} else if (day.contentEquals("THU")) {
				mask |= 8;
			} else if (day.contentEquals("FRI")) {
				mask |= 0x10;
			} else if (day.contentEquals("SAT")) {
				mask |= 0x20;
			} else if (day.contentEquals("SUN")) {
				mask |= 0x40;
			}
		}
		return mask;
	}

	/**
	 * Sets a product's amount in the cart and parses the returned cart like an order. Any
	 * exception, including a null reply, gives "No Connection".
	 */
	public CartUpdateResponse updateCart(String cardId, String productId,
			int amount, long time) {
		CartUpdateResponse r = new CartUpdateResponse();
		try {
			JSONObject json = this.requestJson("/v2_shop_updatecart",
					cartUpdateParams, new String[] { cardId, productId,
							String.valueOf(amount), String.valueOf(time) });
			r.code = json.getInt("code");

			if (r.code == 200) {
				json = json.getJSONObject("data");
				r.status = json.getString("status");
				r.statusName = json.getString("status_name");
				r.statusRemark = json.getString("status_remark");
				r.currency = json.getString("currency");
				r.totalPrice = (float) json.getDouble("total_price");
				r.note = json.getString("noted");
				r.orderId = json.getString("id");
				json.getString("card_id");
				r.updated = json.getLong("updated");
				r.success = true;

				r.paymentMethods = parsePaymentMethods(json);
				r.shippingMethods = parseShippingMethods(json);
				r.shippingAddress = json.getString("shipping_address");
				r.paymentMethod = pickPaymentMethodId(json.getString("payment_method"),
						r.paymentMethods);
				r.shippingMethod = pickShippingMethodId(
						json.getString("shipping_method"), r.shippingMethods);

				parseCustomerDetail(json);
				r.items = parseOrderItems(json);
			} else {
				r.success = false;
				r.message = json.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			r.success = false;
			r.message = "No Connection";
		}
		return r;
	}

	/**
	 * Returns a new, empty CustomerDetail. The key reads make a reply whose customer lacks any of
	 * them throw JSONException to the caller.
	 */
	private CustomerDetail parseCustomerDetail(JSONObject json)
			throws JSONException {
		CustomerDetail detail = new CustomerDetail();
		JSONObject customer = json.getJSONObject("customer");
		customer.getString("address");
		customer.getString("lname");
		customer.getString("fname");
		customer.getString("mail");
		customer.getString("tel");
		customer.getString("social");
		customer.getString("uid");
		return detail;
	}

	/**
	 * Uses the same fallback as pickShippingMethodId. An empty or "null" value takes the first
	 * selected payment method, else the first in the list.
	 */
	private String pickPaymentMethodId(String payment_method, List payments) {
		if (payment_method == null || payment_method.isEmpty()
				|| payment_method.contentEquals("null")) {
			for (Iterator iterator = payments.iterator(); iterator.hasNext();) {
				PaymentMethod method = (PaymentMethod) iterator.next();
				if (method.selected) {
					return String.valueOf(method.id);
				}
			}
			return String.valueOf(((PaymentMethod) payments.get(0)).id);
		} else {
			return payment_method;
		}
	}

	/**
	 * Places the order. The shipping address is sent only when non-empty, and msg is kept in every
	 * reply case. A JSON error leaves code as read with no message. Any other failure, such as a
	 * null reply, sets code 123.
	 */
	public CartUpdateResponse placeOrder(String cardId, String note,
			String shippingAddress, String paymentMethod, String shippingMethod) {
		CartUpdateResponse r = new CartUpdateResponse();
		try {
			JSONObject json;
			if (shippingAddress != null && !shippingAddress.isEmpty()) {
				json = this.requestJson("/v2_shop_placeorder",
						placeOrderParams, new String[] { cardId, note,
								paymentMethod, shippingMethod, shippingAddress });
			} else {
				json = this.requestJson("/v2_shop_placeorder",
						placeOrderParams, new String[] { cardId, note,
								paymentMethod, shippingMethod });
			}

			r.code = json.getInt("code");
			r.message = json.getString("msg");

			if (r.code == 200) {
				json = json.getJSONObject("data");
				if (json.has("status")) {
					r.status = json.getString("status");
					r.statusName = json.getString("status_name");
					r.statusRemark = json.getString("status_remark");
					r.totalPrice = (float) json.getDouble("total_price");
					r.currency = json.getString("currency");
					r.note = json.getString("noted");
					r.orderId = json.getString("id");
					json.getString("card_id");
					r.success = true;
					r.updated = json.getLong("updated");

					r.paymentMethods = parsePaymentMethods(json);
					parseCustomerDetail(json);
					r.paymentMethod = pickPaymentMethodId(json.getString("payment_method"),
							r.paymentMethods);

					r.shippingMethods = parseShippingMethods(json);
					r.shippingAddress = json.getString("shipping_address");
					r.shippingMethod = pickShippingMethodId(
							json.getString("shipping_method"), r.shippingMethods);

					r.items = parseOrderItems(json);
				} else {
					r.success = true;
					r.paymentMethods = null;
				}
			} else {
				r.success = false;
			}
		} catch (JSONException e) {
			r.success = false;
			e.printStackTrace();
		} catch (Exception e) {
			r.code = 123;
			r.success = false;
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Searches the card's products from offset with an optional category and keyword. Any failure
	 * gives the network error text.
	 */
	public TaskResult searchCreditProducts(String cardId, String label,
			boolean canBuy, long offset, String keyword, String category) {
		TaskResult info = new TaskResult();
		try {
			JSONObject result;
			if (category != null && !category.isEmpty()) {
				if (keyword != null && !keyword.isEmpty()) {
					result = this.requestJson("/v2_get_credit_products",
							cardCategoryKeywordParams, new String[] { cardId,
									String.valueOf(offset), category, keyword });
				} else {
					result = this.requestJson("/v2_get_credit_products",
							cardCategoryKeywordParams, new String[] { cardId,
									String.valueOf(offset), category });
				}
			} else if (keyword != null && !keyword.isEmpty()) {
				result = this.requestJson("/v2_get_credit_products",
						cardKeywordParams, new String[] { cardId,
								String.valueOf(offset), keyword });
			} else {
				result = this.requestJson("/v2_get_credit_products",
						cardKeywordParams, new String[] { cardId,
								String.valueOf(offset) });
			}

			info = this.parseProducts(cardId, label, canBuy, result);
		} catch (Exception e) {
			info.success = false;
			info.message = context.getString(R.string.MSG_NETWORK_ERROR);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Turns the product list into Order items in reply order. total is read when present, and a
	 * 200 reply without data gives a null payload.
	 */
	private TaskResult parseProducts(String cardId, String label,
			boolean canBuy, JSONObject json) throws JSONException {
		TaskResult info = new TaskResult();
		if (json.getInt("code") == 200) {
			info.success = true;
			info.message = "ok";
			if (json.has("total")) {
				info.total = json.getInt("total");
			}
			if (json.has("data")) {
				JSONArray data = json.getJSONArray("data");
				ArrayList products = new ArrayList(data.length());
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);

					boolean tryable;
					if (item.has("try")) {
						tryable = item.getString("try").contentEquals("Y");
					} else {
						tryable = false;
					}

					// An item's own can_buy overrides the canBuy argument, which applies only to
					// items without that key.
					boolean itemCanBuy = item.has("can_buy") ? item.getString(
							"can_buy").contentEquals("Y") : canBuy;

					String imageTry;
					String imageGuide;
					String imageLogo;
					// The try images are read only for tryable items. Other items get empty
					// strings, so those keys may be missing there.
					if (tryable) {
						imageTry = item.getString("image_try");
						imageGuide = item.getString("image_guide");
						imageLogo = item.getString("image_logo");
					} else {
						imageTry = "";
						imageGuide = "";
						imageLogo = "";
					}

					JSONArray imageArray;
					List images;
					if (item.has("images")
							&& (imageArray = item.getJSONArray("images")) != null
							&& imageArray.length() > 0) {
						int length = imageArray.length();
						images = new ArrayList(length);
						for (int j = 0; j < length; j++) {
							images.add(j, imageArray.getString(j));
						}
					} else {
						images = null;
					}

					String detail = item.has("detail") ? item
							.getString("detail") : "";

					String pricebeforediscount = item
							.getString("price_before_discount");
					float priceBeforeDiscount;
					if (pricebeforediscount != null) {
						try {
							priceBeforeDiscount = Float.valueOf(pricebeforediscount);
						} catch (Exception exception) {
							priceBeforeDiscount = 0;
						}
					} else {
						priceBeforeDiscount = 0;
					}

					// product_price is parsed with Float.valueOf. A non-numeric price throws, and
					// the callers' catch blocks report a failure.
					Order order = new Order(item.getString("credit_product_id"),
							label, item.getString("product_name"),
							item.getString("description"),
							item.getString("cdid"),
							item.getString("credit_name"),
							item.getString("credit_unit"),
							item.getString("image"), imageTry,
							Float.valueOf(item.getString("product_price"))
									.floatValue(), priceBeforeDiscount,
							tryable, imageGuide, imageLogo, itemCanBuy,
							images, detail, cardId);
					order.currency = item.getString("currency");
					products.add(i, order);
				}
				info.payload = products;
			} else {
				info.payload = null;
			}
		} else {
			info.success = false;
			info.message = json.getString("msg");
		}
		return info;
	}

	/**
	 * Loads a page of posts from every card into the feeds table and returns length, to (the
	 * oldest created time, for the next page) and status. The first page, with to and from both
	 * not positive, first sends pending likes (mliked 2) and unlikes (other positive values) and
	 * fetches without a range.
	 */
	public Bundle getAllPosts(long to, long from) {
		Uri uri = CardProvider.feedsUri;
		Bundle info = new Bundle();
		JSONObject result;
		try {
			if (to <= 0 && from <= 0) {
				try {
					Cursor likes = resolver.query(uri, new String[] {
							"card_id", "feed_id", "mliked" }, " mliked > 0",
							null, "created desc");
					if (likes != null) {
						while (likes.moveToNext()) {
							if (likes.getInt(likes.getColumnIndex("mliked")) == 2) {
								this.likeFeed(likes.getString(likes
										.getColumnIndex("feed_id")));
							} else {
								this.unlikeFeed(likes.getString(likes
										.getColumnIndex("feed_id")));
							}
						}
					}
				} catch (Exception ex) {
				}
				result = requestJson("/v2_get_allposts", rangeParams,
						new String[0]);
			} else {
				result = requestJson("/v2_get_allposts", rangeParams,
						new String[] { String.valueOf(to),
								String.valueOf(from) });
			}
		} catch (JSONException e) {
			info.putBoolean("status", false);
			info.putString("MSG", e.getMessage());
			return info;
		}

		if (result == null) {
			info.putBoolean("status", false);
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "MSG");
			return info;
		}

		try {
			String msg = result.getString("msg");
			if (msg.contentEquals("OK")) {
				ArrayList operations = new ArrayList();
				ContentValues values = new ContentValues();
				JSONArray feeds = result.getJSONArray("feeds");
				int length = feeds.length();
				// Old posts are cleared only for a first page that returned posts, so an empty
				// reply keeps the cache.
				if (to == 0 && length > 0) {
					resolver.delete(uri, "type like ?", new String[] { "post" });
				}

				Long min_time = null;
				for (int i = 0; i < length; i++) {
					JSONObject feed = feeds.getJSONObject(i);
					// Server card ids get the "OL" prefix to match the online card ids in the card
					// table.
					values.put("card_id", "OL" + feed.getString("card_id"));
					String feedId = feed.getString("feed_id");
					values.put("feed_id", feed.getString("feed_id"));
					values.put("detail", feed.getString("detail"));
					long createdTime = feed.getInt("created");
					if (min_time == null || createdTime < min_time) {
						min_time = createdTime;
					}
					String typeString = feed.getString("type");
					values.put("created", createdTime);
					values.put("expired", feed.getInt("expired"));
					values.put("link", feed.getString("link"));
					values.put("status", feed.getString("status"));
					values.put("type", typeString);
					values.put("readed", feed.getString("be_read"));
					values.put("image_url", feed.getString("image"));
					values.put("source_id", feed.getString("source_id"));
					values.put("liked", feed.getInt("liked") > 0 ? 1 : 0);
					values.put("commented", feed.getInt("commented") > 0 ? 1 : 0);
					values.put("like_count", feed.getInt("like_count"));
					values.put("comment_count", feed.getInt("comment_count"));
					// Each post queues an update by feed_id and an insert with the same values.
					// How the two combine depends on the table's keys, since the provider inserts
					// with CONFLICT_REPLACE.
					operations.add(ContentProviderOperation.newUpdate(uri)
							.withSelection("feed_id like ?",
									new String[] { feedId })
							.withValues(values).build());
					operations.add(ContentProviderOperation.newInsert(uri)
							.withValues(values).build());
				}
				resolver.applyBatch("com.synera.cards.megold", operations);
				resolver.notifyChange(uri, null);
				info.putInt("length", length);
				info.putLong("to", min_time == null ? 0L : min_time);
				info.putBoolean("status", true);
				info.putString("MSG", "OK");
				return info;
			}
			info.putBoolean("status", false);
			info.putString("MSG", msg);
			return info;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			info.putBoolean("status", false);
			info.putString("MSG", e.getMessage());
			return info;
		}
		info.putBoolean("status", false);
		info.putString("MSG", "No Connection");
		return info;
	}

	/**
	 * Loads a page of a card's coupons into the coupon table and returns length, to, status and
	 * code. The first page first sends deletes for local coupons with status 'D'. validOnly adds
	 * the "V" filter, and later pages send "" in its place to keep to and from in position.
	 */
	public Bundle getCoupons(String token, String cardId, long to, long from,
			boolean validOnly) {
		Bundle info = new Bundle();
		Uri uri = CardProvider.couponFeedsUri;
		JSONObject result;
		try {
			if (to <= 0 && from <= 0) {
				try {
					Cursor deleted = resolver.query(uri, new String[] {
							"card_id", "feed_id" },
							"card_id like ? and status = 'D'",
							new String[] { cardId }, "created desc");
					if (deleted != null) {
						final String count = String.valueOf(deleted.getCount());
						while (deleted.moveToNext()) {
							this.deleteFeed(deleted.getString(deleted
									.getColumnIndex("card_id")), deleted
									.getString(deleted.getColumnIndex("feed_id")));
						}
					}
				} catch (Exception ex) {
				}
				if (validOnly) {
					result = requestJson("/v2_get_coupons", cardFilterParams,
							new String[] { cardId, "V" });
				} else {
					result = requestJson("/v2_get_coupons", cardFilterParams,
							new String[] { cardId });
				}
			} else if (validOnly) {
				result = requestJson("/v2_get_coupons", cardFilterParams,
						new String[] { cardId, "V", String.valueOf(to),
								String.valueOf(from) });
			} else {
				result = requestJson("/v2_get_coupons", cardFilterParams,
						new String[] { cardId, "", String.valueOf(to),
								String.valueOf(from) });
			}
		} catch (JSONException e) {
			info.putBoolean("status", false);
			info.putString("MSG", e.getMessage());
			return info;
		}

		if (result == null) {
			info.putBoolean("status", false);
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "MSG");
			return info;
		}

		try {
			String msg = result.getString("msg");
			int code;
			if (result.has("code")) {
				code = result.getInt("code");
			} else {
				// A reply without code counts as 200.
				code = 200;
			}

			if (code == 200) {
				ArrayList operations = new ArrayList();
				ContentValues values = new ContentValues();
				int length;
				Long min_time;
				if (result.has("data")) {
					JSONArray coupons = result.getJSONArray("data");
					length = coupons.length();
					// Only the first page (to 0) clears the card's coupons. It does so when data
					// is non-empty, and also when data is absent in the branch below.
					if (to == 0 && length > 0) {
						resolver.delete(uri, "card_id like ?",
								new String[] { cardId });
					}
					min_time = null;
					for (int i = 0; i < length; i++) {
						JSONObject coupon = coupons.getJSONObject(i);
						values.put("card_id", cardId);
						String sourceId = coupon.getString("source_id");
						values.put("feed_id", sourceId);
						values.put("detail", coupon.getString("detail"));
						long createdTime = coupon.getInt("created");
						if (min_time == null || createdTime < min_time) {
							min_time = createdTime;
						}
						values.put("created", createdTime);
						values.put("expired", coupon.getInt("expired"));
						coupon.getString("status");
						values.put("status", coupon.getString("status"));
						values.put("type", "coupon");
						values.put("image_url", coupon.getString("image"));
						values.put("source_id", coupon.getString("source_id"));
						values.put("begin_date", coupon.getLong("begin_date"));
						values.put("limit_no", coupon.getLong("limit_no"));
						values.put("limited", coupon.getString("limited")
								.contentEquals("Y"));
						// A null usable_day stores 255, which has every weekday bit set, so the
						// coupon counts as usable on all days.
						if (coupon.isNull("usable_day")) {
							values.put("useflag", 255);
						} else {
							values.put("useflag", this.parseDaysMask(coupon
									.getJSONArray("usable_day")));
						}
						values.put("total", coupon.getLong("total_count"));
						values.put("avaiable", coupon.getLong("available_count"));
						values.put("updated", coupon.getLong("updated"));
						operations.add(ContentProviderOperation.newUpdate(uri)
								.withSelection("feed_id like ?",
										new String[] { sourceId })
								.withValues(values).build());
						operations.add(ContentProviderOperation.newInsert(uri)
								.withValues(values).build());
					}
				} else {
					if (to == 0) {
						resolver.delete(uri, "card_id like ?",
								new String[] { cardId });
					}
					length = 0;
					min_time = null;
				}
				resolver.applyBatch("com.synera.cards.megold", operations);
				resolver.notifyChange(uri, null);
				info.putInt("length", length);
				info.putLong("to", min_time == null ? 0L : min_time);
				info.putBoolean("status", true);
				info.putString("MSG", "OK");
				info.putInt("code", code);
				return info;
			}
			info.putBoolean("status", false);
			info.putString("MSG", msg);
			info.putInt("code", code);
			return info;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			info.putBoolean("status", false);
			info.putString("MSG", e.getMessage());
			return info;
		}
		info.putBoolean("status", false);
		info.putString("MSG", "No Connection");
		return info;
	}

	/**
	 * Loads a page of a card's feeds of one type into that type's table and updates the card's
	 * unread counts. The first page first sends pending deletes and like changes. from and to go
	 * into the third and fourth values in that order.
	 */
	public Bundle getFeedsByType(String token, String cardId, int feed_type,
			long from, long to) {
		Bundle info = new Bundle();

		Uri uri = this.uriForType(feed_type);
		Uri cardUri = CardProvider.cardsUri;

		final String logFrom = feed_type + ";" + cardId;
		String msg;
		JSONObject result;
		try {
			if (from <= 0 && to <= 0) {
				try {
					String selection = "card_id like ? and status = 'D'";
					Cursor deleted = this.resolver.query(uri, new String[] {
							"card_id", "feed_id" }, selection,
							new String[] { cardId }, "created desc");

					if (deleted != null) {
						final String count = String.valueOf(deleted.getCount());
						while (deleted.moveToNext()) {
							this.deleteFeed(deleted.getString(deleted
									.getColumnIndex("card_id")), deleted
									.getString(deleted.getColumnIndex("feed_id")));
						}
						deleted.close();
					}

					selection = "card_id like ? and mliked > 0";
					Cursor likes = this.resolver.query(uri, new String[] {
							"card_id", "feed_id", "mliked" }, selection,
							new String[] { cardId }, "created desc");

					if (likes != null) {
						int mlike;

						while (likes.moveToNext()) {
							mlike = likes.getInt(likes.getColumnIndex("mliked"));
							if (mlike == 2) {
								this.likeFeed(likes.getString(likes
										.getColumnIndex("feed_id")));
							} else {
								this.unlikeFeed(likes.getString(likes
										.getColumnIndex("feed_id")));
							}
						}
						likes.close();
					}
				} catch (Exception ex) {
				}

				result = requestJson("/v2_get_feeds", feedParams, new String[] {
						cardId, this.uriTypeName(feed_type) });
			} else {
				result = requestJson("/v2_get_feeds", feedParams, new String[] {
						cardId, this.uriTypeName(feed_type),
						String.valueOf(from), String.valueOf(to) });
			}
		} catch (JSONException e) {
			info.putBoolean("status", false);
			info.putString("MSG", e.getMessage());
			return info;
		}

		if (result == null) {
			info.putBoolean("status", false);
			StringUtils.putErrorMessage(context,
					R.string.MSG_NETWORK_ERROR, info, "MSG");
			return info;
		}

		try {
			msg = result.getString("msg");
			int code = 200;
			if (result.has("code")) {
				code = result.getInt("code");
			}

			if (msg.contentEquals("OK")) {

				if (result.has("unread_apps")) {
					ContentValues values = new ContentValues();

					JSONObject apps = result.getJSONObject("unread_apps");
					int feeds_unread = 0;
					if (apps.has("feed")) {
						try {
							feeds_unread += apps.getInt("feed");
							values.put("unread_app_feeds", apps.getInt("feed"));

						} catch (Exception e) {
							values.put("unread_app_feeds", 0);
						}
					} else {
						values.put("unread_app_feeds", 0);
					}

					if (apps.has("helpdesk")) {
						try {
							feeds_unread += apps.getInt("helpdesk");
							values.put("unread_app_helpdesk",
									apps.getInt("helpdesk"));
						} catch (Exception e) {
							values.put("unread_app_helpdesk", 0);
						}
					} else {
						values.put("unread_app_helpdesk", 0);
					}

					// For type 0 the feed count is dropped unless from and to are both 1. So feed
					// 3 and helpdesk 2 give unread_feeds 2 on a normal type 0 load, and 5 when
					// from and to are 1 or the type is not 0.
					if (feed_type == 0) {
						if (!(from == 1 && to == 1)) {
							feeds_unread = 0;
							values.put("unread_app_feeds", 0);
						}
					}

					values.put("unread_feeds", feeds_unread);
					try {
						this.resolver.update(cardUri, values,
								"card_id like ?", new String[] { cardId });
					} catch (Exception ex) {
					}
				}

				JSONArray arrays = result.getJSONArray("feeds");

				final int length = arrays.length();
				Long min_time = null;
				ArrayList newsBatch = new ArrayList();
				ContentValues values = new ContentValues();

				// Only a first page (from 0) that returned feeds clears the card's rows in this
				// table.
				if (from == 0 && length > 0) {
					this.resolver.delete(uri, "card_id like ?",
							new String[] { cardId });
				}

				for (int i = 0; i < length; i++) {
					JSONObject feed = arrays.getJSONObject(i);
					values.put("card_id", cardId);
					String feedId = feed.getString("feed_id");
					values.put("feed_id", feed.getString("feed_id"));

					values.put("detail", feed.getString("detail"));
					long createdTime = feed.getInt("created");
					if (feed_type == 0) {
						// nanoTime does not decrease within a process, so the pin value of each
						// feed written is at least that of feeds written earlier.
						values.put("pin", System.nanoTime());
					}

					if (min_time == null || createdTime < min_time) {
						min_time = createdTime;
					}

					String typeString = feed.getString("type");

					values.put("created", createdTime);
					values.put("expired", feed.getInt("expired"));
					values.put("link", feed.getString("link"));
					values.put("status", feed.getString("status"));
					values.put("type", typeString);
					values.put("readed", feed.getString("be_read"));
					values.put("image_url", feed.getString("image"));
					values.put("source_id", feed.getString("source_id"));
					if (feed_type == 0 && typeString.contentEquals("post")) {
						values.put(
								"liked",
								feed.getInt("liked") > 0 ? 1
										: 0);
						values.put(
								"commented",
								feed.getInt("commented") > 0 ? 1
										: 0);
						values.put("like_count",
								feed.getInt("like_count"));
						values.put("comment_count",
								feed.getInt("comment_count"));
					}

					// Coupon feeds must carry usable_day as an array here. Unlike getCoupons, a
					// null value throws.
					if (feed_type == 2) {
						values.put("begin_date",
								feed.getLong("begin_date"));
						values.put("used", feed.getLong("used"));
						values.put("limit_no",
								feed.getLong("limit_no"));
						values.put("limited", feed.getString("limited")
								.contentEquals("Y"));

						values.put(
								"useflag",
								this.parseDaysMask(feed
										.getJSONArray("usable_day")));
					}

					// Each feed queues an update by feed_id followed by an insert with the same
					// values, as in getAllPosts.
					newsBatch.add(ContentProviderOperation
							.newUpdate(uri)
							.withSelection("feed_id like ?",
									new String[] { feedId })
							.withValues(values).build());

					newsBatch.add(ContentProviderOperation
							.newInsert(uri).withValues(values).build());
				}

				this.resolver.applyBatch("com.synera.cards.megold",
						newsBatch);

				this.resolver.notifyChange(uri, null);

				info.putInt("length", length);
				if (min_time == null) {
					min_time = 0l;
				}
				info.putLong("to", min_time);
				info.putBoolean("status", true);
				info.putString("MSG", "OK");
				info.putInt("code", code);
			} else {
				info.putBoolean("status", false);
				info.putString("MSG", msg);
				info.putInt("code", code);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			info.putBoolean("status", false);
			info.putString("MSG", "No Connection");
			// A failed batch refreshes the launcher badge from the card table's unread_feeds.
			CardSyncAdapterService.updateBadge(context);
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			info.putBoolean("status", false);
			info.putString("MSG", "No Connection");
			CardSyncAdapterService.updateBadge(context);
		} catch (JSONException e) {
			e.printStackTrace();
			info.putBoolean("status", false);
			info.putString("MSG", e.getMessage());
		}

		return info;
	}
}
