/*
 * Serves a small JSON-over-HTTP command set on a JDK HttpServer with a single "/" context. A POST
 * body is parsed as a JSON object and dispatched by its path to command, which runs while holding
 * the server's monitor. Success answers {"Code":"0","Data":...}, and a TCommandError answers its
 * code and message instead. Other request methods read stored file bytes under File/, a mail's
 * Body under MailBody/, or the data file's AppUpdate, and anything else gets 404; a
 * RuntimeException becomes a 500 carrying the exception text. All state lives in memory, new ids
 * come from one shared counter, outside mails from the data file are moved in by QuestReceiveMail
 * or GetMailIds, and a sent mail is copied into the InBox of every recipient address that is an
 * account here.
 */
package centreserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the app's centre server, which can't be had: a small working replacement with
 * only the commands that business.server.TCyCenterSever sends (a POST of a JSON object to
 * /&lt;Command&gt;, answered {"Code","Message","Data"}) and the files it hands out (/File/, /MailBody/,
 * /Update/). It keeps, in memory, what the app sends: accounts, mails, contacts and groups,
 * products and groups with their pictures, templates and promotes. A mail sent to an address
 * that is an account here lands in that account's InBox. What only the outside world would put
 * here (information categories and items, mails from strangers, the app update info) is read
 * from the JSON data file named at the start. Machine translation is a plain stand-in too: it
 * only marks the text with the target language.
 *
 * Start it alone: java centreserver.CentreServer [port] [data.json]
 */
public final class CentreServer {
	private static final Gson cGson = new Gson();

	private final HttpServer FHttp;
	private final String FUrl;
	private final JsonObject FData;
	private int FNextId = 1;
	/** Accounts by lower-case email; each holds "Id" and "Account". */
	private final Map<String, JsonObject> FAccounts = new LinkedHashMap<String, JsonObject>();
	/** Mails by id: AccountId, Box, Mail, Content, Body, Attachments [{Name, Key}]. */
	private final Map<String, JsonObject> FMails = new LinkedHashMap<String, JsonObject>();
	/** Outside mails not yet received, from the data file. */
	private final List<JsonObject> FOutsideMails = new ArrayList<JsonObject>();
	private final Map<String, byte[]> FFiles = new HashMap<String, byte[]>();
	/** Per account id: contacts, contactGroups, productGroups, products, templates, promotes. */
	private final Map<String, Map<String, Map<String, JsonObject>>> FStores = new HashMap<String, Map<String, Map<String, JsonObject>>>();
	private int FHeartbeats;

	private CentreServer(String aHost, int aPort, JsonObject aData) throws IOException {
		FData = aData;
		FHttp = HttpServer.create(new InetSocketAddress(aHost, aPort), 0);
		FUrl = "http://" + aHost + ":" + FHttp.getAddress().getPort() + "/";
		if (aData.has("Mails")) {
			for (JsonElement mMail : aData.getAsJsonArray("Mails")) {
				FOutsideMails.add(mMail.getAsJsonObject());
			}
		}
		FHttp.createContext("/", this::handle);
		FHttp.start();
	}

	/** Starts a server on aHost:aPort (0 takes a free port) with the data file's contents, if any. */
	public static CentreServer start(String aHost, int aPort, File aDataFile) throws IOException {
		JsonObject mData = aDataFile == null ? new JsonObject()
				: JsonParser.parseString(new String(Files.readAllBytes(aDataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		return new CentreServer(aHost, aPort, mData);
	}

	public static void main(String[] aArgs) throws IOException {
		int mPort = aArgs.length > 0 ? Integer.parseInt(aArgs[0]) : 8080;
		CentreServer mServer = start("127.0.0.1", mPort, aArgs.length > 1 ? new File(aArgs[1]) : null);
		System.out.println("centre server stand-in at " + mServer.url());
	}

	public String url() {
		return FUrl;
	}

	public int heartbeats() {
		return FHeartbeats;
	}

	public void stop() {
		FHttp.stop(0);
	}

	// ------------------------------------------------------------------ HTTP

	private static final class TCommandError extends Exception {
		private static final long serialVersionUID = 1L;
		final String FCode;

		TCommandError(String aCode, String aMessage) {
			super(aMessage);
			FCode = aCode;
		}
	}

	private void handle(HttpExchange aExchange) throws IOException {
		String mPath = aExchange.getRequestURI().getPath().substring(1);
		byte[] mBody;
		int mStatus = 200;
		try {
			if ("POST".equals(aExchange.getRequestMethod())) {
				JsonObject mAnswer = new JsonObject();
				try {
					JsonObject mParams = JsonParser.parseString(new String(readAll(aExchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
					JsonElement mData;
					synchronized (this) {
						mData = command(mPath, mParams);
					}
					mAnswer.addProperty("Code", "0");
					mAnswer.add("Data", mData == null ? JsonNull.INSTANCE : mData);
				} catch (TCommandError exp) {
					mAnswer.addProperty("Code", exp.FCode);
					mAnswer.addProperty("Message", exp.getMessage());
				}
				mBody = mAnswer.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				synchronized (this) {
					mBody = file(mPath);
				}
				if (mBody == null) {
					mStatus = 404;
					mBody = new byte[0];
				}
			}
		} catch (RuntimeException exp) {
			mStatus = 500;
			mBody = String.valueOf(exp).getBytes(StandardCharsets.UTF_8);
		}
		aExchange.sendResponseHeaders(mStatus, mBody.length == 0 ? -1 : mBody.length);
		OutputStream mOut = aExchange.getResponseBody();
		mOut.write(mBody);
		mOut.close();
	}

	private static byte[] readAll(InputStream aIn) throws IOException {
		ByteArrayOutputStream mOut = new ByteArrayOutputStream();
		byte[] mBuffer = new byte[8192];
		int mCount;
		while ((mCount = aIn.read(mBuffer)) > 0) {
			mOut.write(mBuffer, 0, mCount);
		}
		return mOut.toByteArray();
	}

	private byte[] file(String aPath) {
		if (aPath.startsWith("File/")) {
			return FFiles.get(aPath.substring(5));
		}
		if (aPath.startsWith("MailBody/")) {
			JsonObject mRec = FMails.get(aPath.substring(9));
			return mRec == null ? null : str(mRec, "Body").getBytes(StandardCharsets.UTF_8);
		}
		if (aPath.equals("Update/app_update_info.json") && FData.has("AppUpdate")) {
			return FData.get("AppUpdate").toString().getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	// ------------------------------------------------------------------ helpers

	private static String str(JsonObject aObj, String aName) {
		JsonElement mElement = aObj == null ? null : aObj.get(aName);
		return (mElement == null || mElement.isJsonNull()) ? null : mElement.getAsString();
	}

	private static boolean empty(String aString) {
		return aString == null || aString.trim().length() == 0;
	}

	private static List<String> strings(JsonObject aObj, String aName) {
		List<String> mList = new ArrayList<String>();
		JsonElement mElement = aObj.get(aName);
		if (mElement != null && mElement.isJsonArray()) {
			for (JsonElement mItem : mElement.getAsJsonArray()) {
				mList.add(mItem.getAsString());
			}
		}
		return mList;
	}

	private String newId() {
		return String.valueOf(FNextId++);
	}

	private String putFile(String aName, byte[] aData) {
		String mKey = newId() + "-" + (aName == null ? "file" : aName.replaceAll("[^A-Za-z0-9._-]", "_"));
		FFiles.put(mKey, aData);
		return mKey;
	}

	/** The account record for an id, or E0000002. */
	private JsonObject account(String aAccountId) throws TCommandError {
		for (JsonObject mRec : FAccounts.values()) {
			if (str(mRec, "Id").equals(aAccountId)) {
				return mRec;
			}
		}
		throw new TCommandError("E0000002", "no such account");
	}

	private Map<String, JsonObject> store(String aAccountId, String aName) throws TCommandError {
		account(aAccountId);
		return FStores.computeIfAbsent(aAccountId, k -> new HashMap<String, Map<String, JsonObject>>())
				.computeIfAbsent(aName, k -> new LinkedHashMap<String, JsonObject>());
	}

	private static JsonObject item(Map<String, JsonObject> aStore, String aId, String aCode) throws TCommandError {
		JsonObject mItem = aId == null ? null : aStore.get(aId);
		if (mItem == null) {
			throw new TCommandError(aCode, "no such item: " + aId);
		}
		return mItem;
	}

	/** Removes the items, or none of them (aCode) when one is missing. */
	private static void removeAll(Map<String, JsonObject> aStore, List<String> aIds, String aCode) throws TCommandError {
		for (String mId : aIds) {
			item(aStore, mId, aCode);
		}
		aStore.keySet().removeAll(aIds);
	}

	private static void checkName(Map<String, JsonObject> aStore, String aId, String aName) throws TCommandError {
		if (empty(aName)) {
			throw new TCommandError("E0000006", "a name is required");
		}
		for (Map.Entry<String, JsonObject> mEntry : aStore.entrySet()) {
			if (!mEntry.getKey().equals(aId) && aName.equals(str(mEntry.getValue(), "name"))) {
				throw new TCommandError("E0000017", "the name exists");
			}
		}
	}

	/** Stores uploaded pictures ({name, data}) and leaves {name, url} for each. */
	private JsonArray storeFiles(JsonElement aFiles) {
		JsonArray mResult = new JsonArray();
		if (aFiles == null || !aFiles.isJsonArray()) {
			return mResult;
		}
		for (JsonElement mElement : aFiles.getAsJsonArray()) {
			JsonObject mFile = mElement.getAsJsonObject();
			JsonObject mStored = new JsonObject();
			mStored.addProperty("name", str(mFile, "name"));
			String mData = str(mFile, "data");
			mStored.addProperty("url", mData != null ? FUrl + "File/" + putFile(str(mFile, "name"), Base64.getDecoder().decode(mData)) : str(mFile, "url"));
			mResult.add(mStored);
		}
		return mResult;
	}

	// ------------------------------------------------------------------ commands

	private JsonElement command(String aCommand, JsonObject aParams) throws TCommandError {
		String mAccountId = str(aParams, "AccountId");
		switch (aCommand) {
		case "GetServerConfig": {
			JsonObject mConfig = new JsonObject();
			mConfig.addProperty("ServerType", FData.has("ServerType") ? FData.get("ServerType").getAsInt() : 2);
			mConfig.addProperty("CyCenterServer", FUrl);
			mConfig.addProperty("FileServer", FUrl + "File/");
			mConfig.addProperty("AppUpdateServer", FUrl + "Update/");
			mConfig.addProperty("ServerConfigInfo", "centre server stand-in");
			return mConfig;
		}
		case "Heartbeat":
			FHeartbeats++;
			return null;
		case "Translate":
			return new com.google.gson.JsonPrimitive(translate(str(aParams, "Text"), aParams.get("ToLang").getAsInt()));

		// -------- accounts
		case "AccountByEmail": {
			JsonObject mRec = FAccounts.get(String.valueOf(str(aParams, "Email")).toLowerCase(Locale.ROOT));
			if (mRec == null) {
				throw new TCommandError("E0000002", "no such account");
			}
			JsonObject mResult = new JsonObject();
			mResult.addProperty("AccountId", str(mRec, "Id"));
			JsonObject mAccount = mRec.getAsJsonObject("Account").deepCopy();
			mAccount.remove("Password");
			mResult.add("Account", mAccount);
			return mResult;
		}
		case "VerifyAccount": {
			JsonObject mRec = account(mAccountId);
			if (!String.valueOf(str(aParams, "Password")).equals(str(mRec.getAsJsonObject("Account"), "Password"))) {
				throw new TCommandError("E0000005", "wrong password");
			}
			return null;
		}
		case "AddAccount": {
			JsonObject mAccount = aParams.getAsJsonObject("Account");
			String mEmail = str(mAccount, "Email");
			if (empty(mEmail)) {
				throw new TCommandError("E0000006", "no email");
			}
			if (FAccounts.containsKey(mEmail.toLowerCase(Locale.ROOT))) {
				throw new TCommandError("E0000003", "the account exists");
			}
			if (empty(str(mAccount, "Password"))) {
				throw new TCommandError("E0000005", "the mail server refused the password");
			}
			JsonObject mRec = new JsonObject();
			String mId = newId();
			mRec.addProperty("Id", mId);
			mRec.add("Account", mAccount);
			FAccounts.put(mEmail.toLowerCase(Locale.ROOT), mRec);
			return new com.google.gson.JsonPrimitive(mId);
		}
		case "ModifyAccount": {
			JsonObject mRec = account(mAccountId);
			JsonObject mAccount = aParams.getAsJsonObject("Account");
			if (empty(str(mAccount, "Password"))) {
				throw new TCommandError("E0000005", "the mail server refused the password");
			}
			mAccount.addProperty("Email", str(mRec.getAsJsonObject("Account"), "Email"));
			mRec.add("Account", mAccount);
			return null;
		}

		// -------- mail
		case "QuestReceiveMail":
			receive(account(mAccountId));
			return null;
		case "GetMailIds":
			receive(account(mAccountId));
			return mailIds(mAccountId, str(aParams, "Box"), str(aParams, "StartId"), aParams.get("Down").getAsBoolean(),
					aParams.get("Count").getAsInt(), str(aParams, "Match"));
		case "GetMail":
			return mail(str(aParams, "MailId")).get("Mail");
		case "GetMailContent": {
			JsonObject mRec = mail(str(aParams, "MailId"));
			JsonObject mContent = mRec.getAsJsonObject("Content").deepCopy();
			// The content is held here, on the server.
			mContent.addProperty("InServer", true);
			mContent.addProperty("BodyUrl", FUrl + "MailBody/" + str(mRec, "Id"));
			mContent.add("BodyHtmlString", JsonNull.INSTANCE);
			JsonArray mList = new JsonArray();
			for (JsonElement mElement : mRec.getAsJsonArray("Attachments")) {
				JsonObject mAttachment = mElement.getAsJsonObject();
				JsonObject mItem = new JsonObject();
				mItem.addProperty("Name", str(mAttachment, "Name"));
				mItem.addProperty("ServerUrl", FUrl + "File/" + str(mAttachment, "Key"));
				mItem.addProperty("Size", FFiles.get(str(mAttachment, "Key")).length);
				mList.add(mItem);
			}
			JsonObject mAttachments = new JsonObject();
			mAttachments.add("FList", mList);
			mContent.add("Attachments", mAttachments);
			return mContent;
		}
		case "SaveOrSendMail":
			return new com.google.gson.JsonPrimitive(saveOrSend(account(mAccountId), aParams.get("Save").getAsBoolean(), str(aParams, "MailId"),
					aParams.getAsJsonObject("Mail"), aParams.getAsJsonObject("Content")));
		case "DeleteMails": {
			JsonArray mDone = new JsonArray();
			for (String mId : strings(aParams, "MailIds")) {
				JsonObject mRec = FMails.get(mId);
				if (mRec != null && mAccountId.equals(str(mRec, "AccountId"))) {
					if ("ThrashBag".equals(str(mRec, "Box"))) {
						FMails.remove(mId);
					} else {
						mRec.addProperty("Box", "ThrashBag");
					}
					mDone.add(mId);
				}
			}
			return mDone;
		}
		case "ChangeMailsReadedState": {
			JsonArray mDone = new JsonArray();
			for (String mId : strings(aParams, "MailIds")) {
				JsonObject mRec = FMails.get(mId);
				if (mRec != null && mAccountId.equals(str(mRec, "AccountId"))) {
					mRec.getAsJsonObject("Mail").addProperty("SeenFlag", aParams.get("Readed").getAsBoolean());
					mDone.add(mId);
				}
			}
			return mDone;
		}
		case "Retranslate": {
			JsonObject mRec = mail(str(aParams, "MailId"));
			JsonObject mMail = mRec.getAsJsonObject("Mail");
			int mLang = mMail.get("WantLanguage").getAsInt();
			if (mLang == -1) {
				throw new TCommandError("E0000006", "the mail asks for no translation");
			}
			translateMail(mRec, mLang);
			return null;
		}

		// -------- contacts
		case "GetAllContactGroupList": {
			JsonArray mList = new JsonArray();
			for (JsonObject mGroup : store(mAccountId, "contactGroups").values()) {
				JsonObject mCopy = mGroup.deepCopy();
				mCopy.addProperty("contactsCount", mGroup.getAsJsonArray("members").size());
				mCopy.remove("members");
				mList.add(mCopy);
			}
			return mList;
		}
		case "GetAllContactList": {
			String mSearch = str(aParams, "Search");
			TreeMap<String, JsonArray> mLetters = new TreeMap<String, JsonArray>();
			List<JsonObject> mContacts = new ArrayList<JsonObject>(store(mAccountId, "contacts").values());
			mContacts.sort(Comparator.comparing(c -> String.valueOf(str(c, "name")).toLowerCase(Locale.ROOT)));
			for (JsonObject mContact : mContacts) {
				String mName = String.valueOf(str(mContact, "name"));
				if (!empty(mSearch) && !(mName + " " + str(mContact, "email")).toLowerCase(Locale.ROOT).contains(mSearch.toLowerCase(Locale.ROOT))) {
					continue;
				}
				char mFirst = mName.isEmpty() ? '#' : Character.toUpperCase(mName.charAt(0));
				String mLetter = (mFirst >= 'A' && mFirst <= 'Z') ? String.valueOf(mFirst) : "#";
				mLetters.computeIfAbsent(mLetter, k -> new JsonArray()).add(mContact);
			}
			JsonArray mList = new JsonArray();
			for (Map.Entry<String, JsonArray> mEntry : mLetters.entrySet()) {
				JsonObject mLetter = new JsonObject();
				mLetter.addProperty("nameLetter", mEntry.getKey());
				mLetter.add("list", mEntry.getValue());
				mList.add(mLetter);
			}
			return mList;
		}
		case "GetContactListByGroupIds": {
			Map<String, JsonObject> mContacts = store(mAccountId, "contacts");
			Set<String> mIds = new LinkedHashSet<String>();
			for (String mGroupId : strings(aParams, "GroupIds")) {
				mIds.addAll(strings(item(store(mAccountId, "contactGroups"), mGroupId, "E0000012"), "members"));
			}
			mIds.addAll(strings(aParams, "ContactIds"));
			JsonArray mList = new JsonArray();
			for (String mId : mIds) {
				mList.add(item(mContacts, mId, "E0000013"));
			}
			return mList;
		}
		case "GetContactById":
			return item(store(mAccountId, "contacts"), str(aParams, "ContactId"), "E0000013");
		case "GetContactGroupById": {
			JsonObject mGroup = item(store(mAccountId, "contactGroups"), str(aParams, "GroupId"), "E0000012").deepCopy();
			JsonArray mContacts = new JsonArray();
			for (String mId : strings(mGroup, "members")) {
				mContacts.add(store(mAccountId, "contacts").get(mId));
			}
			mGroup.addProperty("contactsCount", mContacts.size());
			mGroup.add("contacts", mContacts);
			mGroup.remove("members");
			return mGroup;
		}
		case "AddContact": {
			Map<String, JsonObject> mContacts = store(mAccountId, "contacts");
			JsonObject mContact = aParams.getAsJsonObject("Contact");
			if (empty(str(mContact, "name")) || empty(str(mContact, "email"))) {
				throw new TCommandError("E0000006", "name and email are required");
			}
			String mId = str(mContact, "contactId");
			if (mId == null) {
				mId = newId();
				mContact.addProperty("contactId", mId);
			} else {
				item(mContacts, mId, "E0000013");
			}
			mContacts.put(mId, mContact);
			return null;
		}
		case "AddContactGroup": {
			Map<String, JsonObject> mGroups = store(mAccountId, "contactGroups");
			JsonObject mGroup = aParams.getAsJsonObject("Group");
			String mId = str(mGroup, "groupId");
			checkName(mGroups, mId, str(mGroup, "name"));
			// Every caller sends the group's whole member list: the stored members are the ones sent.
			Set<String> mMembers = new LinkedHashSet<String>();
			if (mId == null) {
				mId = newId();
			} else {
				item(mGroups, mId, "E0000012");
			}
			for (String mContactId : strings(aParams, "ContactIds")) {
				item(store(mAccountId, "contacts"), mContactId, "E0000013");
				mMembers.add(mContactId);
			}
			JsonObject mStored = new JsonObject();
			mStored.addProperty("groupId", mId);
			mStored.addProperty("name", str(mGroup, "name"));
			mStored.addProperty("remark", str(mGroup, "remark"));
			mStored.add("members", cGson.toJsonTree(mMembers));
			mGroups.put(mId, mStored);
			return null;
		}
		case "BatDeleteContact": {
			Map<String, JsonObject> mContacts = store(mAccountId, "contacts");
			List<String> mIds = strings(aParams, "ContactIds");
			for (String mId : mIds) {
				item(mContacts, mId, "E0000013");
			}
			for (String mId : mIds) {
				mContacts.remove(mId);
				for (JsonObject mGroup : store(mAccountId, "contactGroups").values()) {
					mGroup.getAsJsonArray("members").remove(new com.google.gson.JsonPrimitive(mId));
				}
			}
			return null;
		}
		case "BatDeleteContactGroups": {
			removeAll(store(mAccountId, "contactGroups"), strings(aParams, "GroupIds"), "E0000012");
			return null;
		}
		case "BatDeleteContactGroupContacts": {
			JsonObject mGroup = item(store(mAccountId, "contactGroups"), str(aParams, "GroupId"), "E0000012");
			for (String mId : strings(aParams, "ContactIds")) {
				mGroup.getAsJsonArray("members").remove(new com.google.gson.JsonPrimitive(mId));
			}
			return null;
		}

		// -------- products
		case "GetAllProductGroupList":
			return cGson.toJsonTree(store(mAccountId, "productGroups").values());
		case "GetProductListByGroupId": {
			String mGroupId = str(aParams, "GroupId");
			item(store(mAccountId, "productGroups"), mGroupId, "E0000014");
			JsonArray mList = new JsonArray();
			for (JsonObject mProduct : store(mAccountId, "products").values()) {
				if (mGroupId.equals(str(mProduct, "groupId"))) {
					mList.add(mProduct);
				}
			}
			return mList;
		}
		case "GetProduct":
			return item(store(mAccountId, "products"), str(aParams, "ProductId"), "E0000014");
		case "SaveProductGroup": {
			Map<String, JsonObject> mGroups = store(mAccountId, "productGroups");
			JsonObject mGroup = aParams.getAsJsonObject("Group");
			String mId = str(aParams, "GroupId");
			checkName(mGroups, mId, str(mGroup, "name"));
			if (mId == null) {
				mId = newId();
				mGroup.addProperty("createDate", System.currentTimeMillis());
			} else {
				mGroup.add("createDate", item(mGroups, mId, "E0000014").get("createDate"));
			}
			mGroup.addProperty("groupId", mId);
			mGroups.put(mId, mGroup);
			return new com.google.gson.JsonPrimitive(mId);
		}
		case "SaveProduct": {
			Map<String, JsonObject> mProducts = store(mAccountId, "products");
			JsonObject mProduct = aParams.getAsJsonObject("Product");
			String mGroupId = str(aParams, "GroupId");
			item(store(mAccountId, "productGroups"), mGroupId, "E0000014");
			if (empty(str(mProduct, "name"))) {
				throw new TCommandError("E0000006", "a name is required");
			}
			String mId = str(aParams, "ProductId");
			if (mId == null) {
				mId = newId();
			} else {
				item(mProducts, mId, "E0000014");
			}
			mProduct.addProperty("productId", mId);
			mProduct.addProperty("groupId", mGroupId);
			mProduct.add("fileList", storeFiles(mProduct.get("fileList")));
			mProducts.put(mId, mProduct);
			return new com.google.gson.JsonPrimitive(mId);
		}
		case "DeleteProductGroups": {
			List<String> mGroupIds = strings(aParams, "GroupIds");
			List<String> mProductIds = new ArrayList<String>();
			for (JsonObject mProduct : store(mAccountId, "products").values()) {
				if (mGroupIds.contains(str(mProduct, "groupId"))) {
					mProductIds.add(str(mProduct, "productId"));
				}
			}
			deleteProducts(mAccountId, mProductIds);
			store(mAccountId, "productGroups").keySet().removeAll(mGroupIds);
			return null;
		}
		case "DeleteProducts":
			deleteProducts(mAccountId, strings(aParams, "ProductIds"));
			return null;

		// -------- promote templates
		case "GetAllPromoteTemplateList":
			return cGson.toJsonTree(store(mAccountId, "templates").values());
		case "GetPromoteTemplate":
			return item(store(mAccountId, "templates"), str(aParams, "TemplateId"), "E0000015");
		case "AddPromoteTemplate": {
			Map<String, JsonObject> mTemplates = store(mAccountId, "templates");
			JsonObject mTemplate = aParams.getAsJsonObject("Template");
			String mId = str(mTemplate, "templateId");
			checkName(mTemplates, mId, str(mTemplate, "name"));
			if (mId == null) {
				mId = newId();
			} else {
				item(mTemplates, mId, "E0000015");
			}
			mTemplate.addProperty("templateId", mId);
			mTemplate.add("createDate", mTemplates.containsKey(mId) ? mTemplates.get(mId).get("createDate")
					: new com.google.gson.JsonPrimitive(String.valueOf(System.currentTimeMillis())));
			for (JsonElement mProduct : mTemplate.getAsJsonArray("productList")) {
				JsonObject mProductObj = mProduct.getAsJsonObject();
				item(store(mAccountId, "products"), str(mProductObj, "productId"), "E0000014");
				mProductObj.add("fileList", storeFiles(mProductObj.get("fileList")));
			}
			mTemplate.add("fileList", storeFiles(mTemplate.get("fileList")));
			mTemplates.put(mId, mTemplate);
			return null;
		}
		case "DeletePromoteTemplateByIds": {
			removeAll(store(mAccountId, "templates"), strings(aParams, "TemplateIds"), "E0000015");
			return null;
		}
		case "CreatePromote":
			createPromote(account(mAccountId), str(aParams, "TemplateId"), strings(aParams, "ContactIds"), str(aParams, "Title"));
			return null;

		// -------- information (from the data file)
		case "GetInformationCategorys": {
			JsonArray mList = new JsonArray();
			for (JsonObject mCategory : dataList("Categories")) {
				JsonObject mItem = new JsonObject();
				mItem.addProperty("Id", str(mCategory, "Id"));
				mItem.add("Category", mCategory);
				mList.add(mItem);
			}
			return mList;
		}
		case "GetInformations": {
			List<JsonObject> mItems = new ArrayList<JsonObject>();
			for (JsonObject mInformation : dataList("Informations")) {
				if (String.valueOf(str(aParams, "CategoryId")).equals(str(mInformation, "CategoryId"))) {
					mItems.add(mInformation);
				}
			}
			mItems.sort(Comparator.comparingLong((JsonObject i) -> i.has("PublishDate") ? i.get("PublishDate").getAsLong() : 0).reversed());
			List<String> mIds = new ArrayList<String>();
			for (JsonObject mInformation : mItems) {
				mIds.add(str(mInformation, "Id"));
			}
			JsonObject mPage = page(mIds, str(aParams, "StartId"), aParams.get("Down").getAsBoolean(), aParams.get("Count").getAsInt());
			JsonArray mList = new JsonArray();
			for (JsonElement mId : mPage.getAsJsonArray("Ids")) {
				JsonObject mItem = new JsonObject();
				mItem.addProperty("Id", mId.getAsString());
				mItem.add("Information", information(mId.getAsString()));
				mList.add(mItem);
			}
			mPage.add("Items", mList);
			return mPage;
		}
		case "GetFullInformation": {
			JsonObject mInformation = information(str(aParams, "Id"));
			JsonObject mResult = new JsonObject();
			mResult.add("Information", mInformation);
			mResult.addProperty("Content", str(mInformation, "Content"));
			return mResult;
		}
		default:
			throw new TCommandError("E0000006", "unknown command " + aCommand);
		}
	}

	private List<JsonObject> dataList(String aName) {
		List<JsonObject> mList = new ArrayList<JsonObject>();
		if (FData.has(aName)) {
			for (JsonElement mElement : FData.getAsJsonArray(aName)) {
				mList.add(mElement.getAsJsonObject());
			}
		}
		return mList;
	}

	private JsonObject information(String aId) throws TCommandError {
		for (JsonObject mInformation : dataList("Informations")) {
			if (str(mInformation, "Id").equals(aId)) {
				return mInformation;
			}
		}
		throw new TCommandError("E0000006", "no such information");
	}

	/**
	 * One page of ids in list order: from the top when aStartId is null, else the ones after it
	 * (aDown) or the ones before it, nearest first kept in order.
	 */
	private static JsonObject page(List<String> aIds, String aStartId, boolean aDown, int aCount) {
		int mFrom = 0;
		int mTo;
		if (aStartId == null) {
			mTo = Math.min(aIds.size(), aCount);
		} else if (aDown) {
			mFrom = aIds.indexOf(aStartId) + 1;
			mTo = Math.min(aIds.size(), mFrom + aCount);
		} else {
			mTo = Math.max(0, aIds.indexOf(aStartId));
			mFrom = Math.max(0, mTo - aCount);
		}
		JsonObject mPage = new JsonObject();
		mPage.add("Ids", cGson.toJsonTree(aIds.subList(mFrom, mTo)));
		mPage.addProperty("HasMore", aDown || aStartId == null ? mTo < aIds.size() : mFrom > 0);
		return mPage;
	}

	// ------------------------------------------------------------------ mail helpers

	private JsonObject mail(String aId) throws TCommandError {
		JsonObject mRec = aId == null ? null : FMails.get(aId);
		if (mRec == null) {
			throw new TCommandError("E0000019", "the mail is deleted");
		}
		return mRec;
	}

	private static final Map<String, String[]> cBoxes = new HashMap<String, String[]>();
	static {
		cBoxes.put("Receiving", new String[] { "InBox", "Inquiry" });
		cBoxes.put("Sending", new String[] { "OutBox" });
	}

	private JsonObject mailIds(String aAccountId, String aBox, String aStartId, boolean aDown, int aCount, String aMatch) {
		List<String> mBoxes = java.util.Arrays.asList(cBoxes.getOrDefault(aBox, new String[] { aBox }));
		List<JsonObject> mMails = new ArrayList<JsonObject>();
		for (JsonObject mRec : FMails.values()) {
			if (aAccountId.equals(str(mRec, "AccountId")) && mBoxes.contains(str(mRec, "Box"))
					&& (empty(aMatch) || searchText(mRec.getAsJsonObject("Mail")).contains(aMatch.toLowerCase(Locale.ROOT)))) {
				mMails.add(mRec);
			}
		}
		mMails.sort(Comparator.comparingLong((JsonObject r) -> r.getAsJsonObject("Mail").get("Date").getAsLong())
				.thenComparingInt(r -> Integer.parseInt(str(r, "Id"))).reversed());
		List<String> mIds = new ArrayList<String>();
		for (JsonObject mRec : mMails) {
			mIds.add(str(mRec, "Id"));
		}
		return page(mIds, aStartId, aDown, aCount);
	}

	/** What a mail search is over: the subject, the summary, and the from and to names and addresses. */
	private static String searchText(JsonObject aMail) {
		List<String> mValues = new ArrayList<String>(java.util.Arrays.asList(str(aMail, "Subject"), str(aMail, "Summary")));
		for (String mField : new String[] { "From", "To" }) {
			for (JsonElement mAddress : aMail.getAsJsonArray(mField)) {
				mValues.add(str(mAddress.getAsJsonObject(), "Title"));
				mValues.add(str(mAddress.getAsJsonObject(), "Email"));
			}
		}
		mValues.removeIf(java.util.Objects::isNull);
		return String.join(" ", mValues).toLowerCase(Locale.ROOT);
	}

	private static JsonArray addresses(String aEmail, String aTitle) {
		JsonArray mList = new JsonArray();
		JsonObject mItem = new JsonObject();
		mItem.addProperty("Email", aEmail);
		mItem.addProperty("Title", aTitle);
		mList.add(mItem);
		return mList;
	}

	private static String summaryOf(String aHtml) {
		String mText = String.valueOf(aHtml).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		return mText.length() > 100 ? mText.substring(0, 100) : mText;
	}

	/** Stores a mail in an account's box; aAttachments are [{Name, Key}]. */
	private String putMail(String aAccountId, String aBox, JsonObject aMail, JsonObject aContent, String aBody, JsonArray aAttachments) {
		return putMail(newId(), aAccountId, aBox, aMail, aContent, aBody, aAttachments);
	}

	private String putMail(String mId, String aAccountId, String aBox, JsonObject aMail, JsonObject aContent, String aBody, JsonArray aAttachments) {
		aMail.addProperty("Mid", mId);
		aMail.addProperty("Summary", summaryOf(aBody));
		aMail.addProperty("HasAttachment", aAttachments.size() > 0);
		JsonObject mRec = new JsonObject();
		mRec.addProperty("Id", mId);
		mRec.addProperty("AccountId", aAccountId);
		mRec.addProperty("Box", aBox);
		mRec.add("Mail", aMail);
		mRec.add("Content", aContent);
		mRec.addProperty("Body", aBody == null ? "" : aBody);
		mRec.add("Attachments", aAttachments);
		FMails.put(mId, mRec);
		return mId;
	}

	/** Outside mails from the data file addressed to this account move into its InBox (or Inquiry). */
	private void receive(JsonObject aAccount) {
		String mEmail = str(aAccount.getAsJsonObject("Account"), "Email");
		for (JsonObject mOutside : new ArrayList<JsonObject>(FOutsideMails)) {
			if (!mEmail.equalsIgnoreCase(str(mOutside, "To"))) {
				continue;
			}
			FOutsideMails.remove(mOutside);
			long mDate = mOutside.has("Date") ? mOutside.get("Date").getAsLong() : System.currentTimeMillis();
			JsonObject mMail = new JsonObject();
			mMail.add("From", addresses(str(mOutside, "From"), str(mOutside, "FromTitle")));
			mMail.add("To", addresses(mEmail, null));
			mMail.addProperty("Subject", str(mOutside, "Subject"));
			mMail.addProperty("Date", mDate);
			mMail.addProperty("SeenFlag", false);
			mMail.addProperty("OriginType", "Pop3Receive");
			mMail.addProperty("Language", 9997);
			mMail.addProperty("WantLanguage", -1);
			mMail.addProperty("CurrForeignLanguage", -1);
			JsonObject mContent = new JsonObject();
			mContent.add("From", mMail.get("From"));
			// Without a Reply-To header, replies go to the sender.
			mContent.add("ReplyTo", mMail.get("From"));
			mContent.add("To", mMail.get("To"));
			mContent.addProperty("Subject", str(mOutside, "Subject"));
			mContent.addProperty("Date", mDate);
			JsonArray mAttachments = new JsonArray();
			if (mOutside.has("Attachments")) {
				for (JsonElement mElement : mOutside.getAsJsonArray("Attachments")) {
					JsonObject mAttachment = mElement.getAsJsonObject();
					JsonObject mItem = new JsonObject();
					mItem.addProperty("Name", str(mAttachment, "Name"));
					mItem.addProperty("Key", putFile(str(mAttachment, "Name"), str(mAttachment, "Text").getBytes(StandardCharsets.UTF_8)));
					mAttachments.add(mItem);
				}
			}
			putMail(str(aAccount, "Id"), mOutside.has("Box") ? str(mOutside, "Box") : "InBox", mMail, mContent, str(mOutside, "Body"), mAttachments);
		}
	}

	private String saveOrSend(JsonObject aAccount, boolean aSave, String aMailId, JsonObject aMail, JsonObject aContent) throws TCommandError {
		String mAccountId = str(aAccount, "Id");
		JsonArray mAttachments = new JsonArray();
		for (JsonElement mElement : aContent.getAsJsonArray("Attachments")) {
			JsonObject mAttachment = mElement.getAsJsonObject();
			byte[] mData;
			String mData64 = str(mAttachment, "Data");
			if (mData64 != null) {
				mData = Base64.getDecoder().decode(mData64);
			} else {
				String mUrl = String.valueOf(str(mAttachment, "ServerUrl"));
				mData = FFiles.get(mUrl.substring(mUrl.lastIndexOf('/') + 1));
				if (mData == null) {
					throw new TCommandError("E0000006", "no such attachment " + mUrl);
				}
			}
			JsonObject mItem = new JsonObject();
			mItem.addProperty("Name", str(mAttachment, "Name"));
			mItem.addProperty("Key", putFile(str(mAttachment, "Name"), mData));
			mAttachments.add(mItem);
		}
		aContent.remove("Attachments");
		if (aMailId != null) {
			JsonObject mOld = mail(aMailId);
			if (!mAccountId.equals(str(mOld, "AccountId"))) {
				throw new TCommandError("E0000008", "no such mail");
			}
			FMails.remove(aMailId);
		}
		String mEmail = str(aAccount.getAsJsonObject("Account"), "Email");
		JsonArray mFrom = addresses(mEmail, str(aAccount.getAsJsonObject("Account"), "Caption"));
		long mNow = System.currentTimeMillis();
		aMail.add("From", mFrom);
		aMail.addProperty("Date", mNow);
		aContent.add("From", mFrom);
		if (!aContent.has("ReplyTo") || !aContent.get("ReplyTo").isJsonArray() || aContent.getAsJsonArray("ReplyTo").size() == 0) {
			aContent.add("ReplyTo", mFrom);
		}
		aContent.addProperty("Date", mNow);
		String mBody = str(aContent, "BodyHtmlString");
		aContent.remove("BodyHtmlString");
		if (aSave) {
			// A saved draft keeps its id.
			return putMail(aMailId != null ? aMailId : newId(), mAccountId, "Draft", aMail, aContent, mBody, mAttachments);
		}
		if (aContent.getAsJsonArray("To").size() + aContent.getAsJsonArray("Cc").size() + aContent.getAsJsonArray("Bcc").size() == 0) {
			throw new TCommandError("E0000006", "no recipient");
		}
		String mId = putMail(mAccountId, "OutBox", aMail, aContent, mBody, mAttachments);
		int mLang = aMail.has("WantLanguage") ? aMail.get("WantLanguage").getAsInt() : -1;
		if (mLang != -1) {
			translateMail(FMails.get(mId), mLang);
		}
		Set<String> mRecipients = new LinkedHashSet<String>();
		for (String mField : new String[] { "To", "Cc", "Bcc" }) {
			for (JsonElement mAddress : aContent.getAsJsonArray(mField)) {
				mRecipients.add(str(mAddress.getAsJsonObject(), "Email").toLowerCase(Locale.ROOT));
			}
		}
		for (String mRecipient : mRecipients) {
			JsonObject mTarget = FAccounts.get(mRecipient);
			if (mTarget != null) {
				JsonObject mMail = aMail.deepCopy();
				mMail.addProperty("SeenFlag", false);
				mMail.addProperty("CurrForeignLanguage", -1);
				mMail.remove("CurrForeignMailId");
				JsonObject mContent = aContent.deepCopy();
				mContent.add("Bcc", new JsonArray());
				putMail(str(mTarget, "Id"), "InBox", mMail, mContent, mBody, mAttachments.deepCopy());
			}
		}
		return mId;
	}

	/** Machine translation stand-in: it marks the text with the target language, nothing more. */
	private static String translate(String aText, int aToLang) {
		return "[" + aToLang + "] " + aText;
	}

	/** Makes the mail's foreign version in the TranslateBox and points the mail at it. */
	private void translateMail(JsonObject aRec, int aLang) {
		JsonObject mMail = aRec.getAsJsonObject("Mail");
		JsonObject mForeign = mMail.deepCopy();
		mForeign.addProperty("Subject", translate(str(mMail, "Subject"), aLang));
		String mForeignId = putMail(str(aRec, "AccountId"), "TranslateBox", mForeign, aRec.getAsJsonObject("Content").deepCopy(),
				translate(str(aRec, "Body"), aLang), new JsonArray());
		mMail.addProperty("CurrForeignLanguage", aLang);
		mMail.addProperty("CurrForeignMailId", mForeignId);
	}

	private void deleteProducts(String aAccountId, List<String> aProductIds) throws TCommandError {
		Map<String, JsonObject> mProducts = store(aAccountId, "products");
		for (String mId : aProductIds) {
			item(mProducts, mId, "E0000014");
			for (JsonObject mTemplate : store(aAccountId, "templates").values()) {
				for (JsonElement mProduct : mTemplate.getAsJsonArray("productList")) {
					if (mId.equals(str(mProduct.getAsJsonObject(), "productId"))) {
						throw new TCommandError("E0000018", "a template uses the product");
					}
				}
			}
		}
		mProducts.keySet().removeAll(aProductIds);
	}

	/** Keeps the promote and sends the template, as a mail, to each contact. */
	private void createPromote(JsonObject aAccount, String aTemplateId, List<String> aContactIds, String aTitle) throws TCommandError {
		String mAccountId = str(aAccount, "Id");
		JsonObject mTemplate = item(store(mAccountId, "templates"), aTemplateId, "E0000015");
		JsonArray mTo = new JsonArray();
		for (String mContactId : aContactIds) {
			JsonObject mContact = item(store(mAccountId, "contacts"), mContactId, "E0000013");
			mTo.addAll(addresses(str(mContact, "email"), str(mContact, "name")));
		}
		if (mTo.size() == 0) {
			throw new TCommandError("E0000006", "no contact");
		}
		StringBuilder mBody = new StringBuilder("<h1>").append(str(mTemplate, "name")).append("</h1><p>")
				.append(str(mTemplate, "remark")).append("</p>");
		for (JsonElement mProduct : mTemplate.getAsJsonArray("productList")) {
			mBody.append("<h2>").append(str(mProduct.getAsJsonObject(), "name")).append("</h2>");
			for (JsonElement mFile : mProduct.getAsJsonObject().getAsJsonArray("fileList")) {
				mBody.append("<img src=\"").append(str(mFile.getAsJsonObject(), "url")).append("\"/>");
			}
		}
		JsonObject mMail = new JsonObject();
		mMail.addProperty("Subject", aTitle);
		mMail.add("To", mTo);
		mMail.addProperty("WantLanguage", -1);
		JsonObject mContent = new JsonObject();
		mContent.addProperty("Subject", aTitle);
		mContent.add("To", mTo);
		mContent.add("Cc", new JsonArray());
		mContent.add("Bcc", new JsonArray());
		mContent.addProperty("BodyHtmlString", mBody.toString());
		mContent.add("Attachments", new JsonArray());
		String mMailId = saveOrSend(aAccount, false, null, mMail, mContent);
		JsonObject mPromote = new JsonObject();
		mPromote.addProperty("TemplateId", aTemplateId);
		mPromote.addProperty("Title", aTitle);
		mPromote.add("ContactIds", cGson.toJsonTree(aContactIds));
		mPromote.addProperty("MailId", mMailId);
		store(mAccountId, "promotes").put(newId(), mPromote);
	}
}
