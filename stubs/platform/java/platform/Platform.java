/*
 * Stand-in for the payment platform (Info.httpURL), a server that cannot be had here: a small
 * working replacement. It keeps terminals, accounts, cards (data/cards.txt), banks
 * (data/banks.txt) and transactions in memory and answers every request the app sends
 * (Base64 of the UTF-8 request XML) with the answer XML the app's SaxHandler reads.
 * No HTTP here; PlatformServer carries it. Settings: data/platform.properties.
 */
package platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Platform {

	/** Protocol key of the signature record (PicUpload, picType "orderSign"). */
	static final String SIGN_KEY = "123456789012345678901234";

	/** A merchant account (registered, or added by a test). */
	public static class Account {
		public String phone, password, status, accountType, merchantId, merchantName, realName;
		public String settleAccountName, settleAccountNo, bankNo, idCard, regNo, taxNo, occNo;
		/** Photos by picType (Base64 as uploaded). */
		public final Map<String, String> photos = new LinkedHashMap<String, String>();

		public int photoCount() {
			return photos.size();
		}
	}

	/** A bank card from data/cards.txt. */
	public static class Card {
		public String number, pin, bank, cardType;
		public long balance;
	}

	/** A successful payment. */
	public static class Txn {
		public String transId, bacthId, searchId, authNum, refId, transTime, transType, merchantOrderId;
		public String cardNumber, payee, merchantId, merchantName, cardType, issueBank;
		public long transAmt, fee;
		public boolean signed;
		/** The signature picture (Base64) of the orderSign record, once signed. */
		public String signature;
	}

	static class Terminal {
		String ksn, merchantId, batch, lastLogin, lastRegistered;
		String[] keys = new String[5];
		boolean done, loggedIn;
	}

	/** A refusal: respCode and respDesc. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Refusal(String code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	private final Properties settings = new Properties();
	private final Map<String, Terminal> terminals = new HashMap<String, Terminal>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	private final List<String[]> banks = new ArrayList<String[]>();
	private final List<Txn> txns = new ArrayList<Txn>();
	private final Set<String> usedIds = new HashSet<String>();
	private final Random rnd = new Random();
	private int voucher;
	private int port = 18080;
	private String lastRequest = "";

	/** The live settings: a test may change them between requests. */
	public Properties settings() {
		return settings;
	}

	public Platform(Properties given) {
		settings.putAll(defaults());
		if (given != null) {
			for (String k : given.stringPropertyNames()) {
				settings.setProperty(k, given.getProperty(k));
			}
		}
		for (String[] f : lines("/platform/banks.txt", 2)) {
			banks.add(new String[] { f[0], f[1] });
		}
		for (String[] f : lines("/platform/cards.txt", 5)) {
			Card c = new Card();
			c.number = f[0];
			c.pin = f[1];
			c.balance = Long.parseLong(f[2]);
			c.bank = f[3];
			c.cardType = f[4];
			cards.put(c.number, c);
		}
	}

	/** data/platform.properties from the class path. */
	static Properties defaults() {
		Properties p = new Properties();
		InputStream in = Platform.class.getResourceAsStream("/platform/platform.properties");
		if (in != null) {
			try {
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return p;
	}

	private static List<String[]> lines(String resource, int fields) {
		List<String[]> out = new ArrayList<String[]>();
		InputStream in = Platform.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("missing class path resource " + resource);
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",");
				if (f.length < fields) {
					throw new IllegalStateException(resource + ": bad line " + line);
				}
				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].trim();
				}
				out.add(f);
			}
			r.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	/** The port the download address names (PlatformServer sets it). */
	synchronized void setPort(int port) {
		this.port = port;
	}

	// ---- test helpers ----

	/** Adds an account as if registered and returns its merchantId. */
	public synchronized String addAccount(String phone, String pwd, String accountType, String status,
			String merchantName, String realName, String settleNo, String idCard, String regNo) {
		if (accounts.containsKey(phone)) {
			throw new IllegalArgumentException("phone already registered: " + phone);
		}
		Account a = new Account();
		a.phone = phone;
		a.password = pwd;
		a.accountType = accountType;
		a.status = status;
		a.merchantName = merchantName;
		a.realName = realName;
		a.settleAccountName = realName;
		a.settleAccountNo = settleNo;
		a.idCard = idCard;
		a.regNo = regNo;
		a.bankNo = "";
		a.merchantId = newId("898", 12);
		accounts.put(phone, a);
		return a.merchantId;
	}

	public synchronized Account account(String phone) {
		return accounts.get(phone);
	}

	/** Balance in fen, or -1 for a card not held. */
	public synchronized long balance(String cardNumber) {
		Card c = cards.get(cardNumber);
		return c == null ? -1 : c.balance;
	}

	/** The merchant's successful transactions, newest first. */
	public synchronized List<Txn> transactions(String merchantId) {
		List<Txn> out = new ArrayList<Txn>();
		for (Txn t : txns) {
			if (t.merchantId.equals(merchantId)) {
				out.add(t);
			}
		}
		Collections.reverse(out);
		return out;
	}

	public synchronized Txn transaction(String transId) {
		for (Txn t : txns) {
			if (t.transId.equals(transId)) {
				return t;
			}
		}
		return null;
	}

	/** True once the terminal has confirmed its keys (InitNotify succ 0000). */
	public synchronized boolean terminalDone(String ksn) {
		Terminal t = terminals.get(ksn);
		return t != null && t.done;
	}

	/** The decoded XML of the last request. */
	public synchronized String lastRequest() {
		return lastRequest;
	}

	// ---- requests ----

	/** Takes the POST body (Base64 of the request XML) and returns the answer XML. */
	public synchronized String handle(String body) {
		String xml;
		try {
			xml = new String(Base64.getMimeDecoder().decode(body.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			lastRequest = body;
			return new Rsp("Error.Rsp").code("9998", "报文格式错误").end();
		}
		lastRequest = xml;
		Req q = Req.parse(xml);
		if (q == null) {
			return new Rsp("Error.Rsp").code("9998", "报文格式错误").end();
		}
		try {
			switch (q.app) {
			case "TerminalInit.Req": return terminalInit(q);
			case "InitNotify.Req": return initNotify(q);
			case "AccountLogIn.Req": return login(q);
			case "AccountRegist.Req": return regist(q);
			case "AccountEnquiry.Req": return enquiryAccount(q);
			case "FindPwd.Req": return findPwd(q);
			case "OpenPurchase.Req": return openPurchase(q);
			case "PicUpload.Req": return picUpload(q);
			case "SettBankList.Req": return bankList(q);
			case "QueryFee.Req": return queryFee(q);
			case "BalanceEnquiry.Req": return balanceEnquiry(q);
			case "Purchase.Req": return payment(q, "100000");
			case "CreditRepayment.Req": return payment(q, "100002");
			case "Transfer.Req": return payment(q, "100003");
			case "MobileCharge.Req": return payment(q, "100004");
			case "EnquiryList.Req": return enquiryList(q);
			case "Enquiry.Req": return enquiry(q);
			default: return new Rsp(q.rsp()).code("9999", "不支持的交易").end();
			}
		} catch (Refusal e) {
			return new Rsp(q.rsp()).code(e.code, e.getMessage()).end();
		}
	}

	private Terminal terminal(String ksn) {
		Terminal t = terminals.get(ksn);
		if (t == null) {
			t = new Terminal();
			t.ksn = ksn;
			t.merchantId = newId("898", 12);
			t.batch = digits(6);
			for (int i = 0; i < 5; i++) {
				t.keys[i] = "84D4000" + i + "10" + hex(32);
			}
			terminals.put(ksn, t);
		}
		return t;
	}

	private Terminal terminalOf(Req q) {
		String ksn = q.get("terminalId");
		if (ksn.length() == 0) {
			throw new Refusal("9001", "终端号不能为空");
		}
		return terminal(ksn);
	}

	private String terminalInit(Req q) {
		Terminal t = terminalOf(q);
		int version;
		try {
			version = Integer.parseInt(q.get("versionCode"));
		} catch (NumberFormatException e) {
			version = 0;
		}
		String url = settings.getProperty("download.url", "http://127.0.0.1:{port}/download/")
				.replace("{port}", String.valueOf(port));
		String msgExt = "00";
		if (version < intSetting("version.lowest", 1)) {
			msgExt = "01,客户端有功能性更新," + url;
		} else if (version < intSetting("version.newest", 1)) {
			msgExt = "02,客户端有体验性更新," + url;
		}
		if (("," + settings.getProperty("terminal.disabled", "") + ",").contains("," + t.ksn + ",")) {
			return new Rsp(q.rsp()).code("9004", "终端已停用，请联系客服").el("msgExt", msgExt).end();
		}
		Rsp r = new Rsp(q.rsp()).code(t.loggedIn ? "9003" : "0000", "终端签到成功")
				.el("msgExt", msgExt).el("merchantId", t.merchantId);
		if (!t.done) {
			for (int i = 0; i < 5; i++) {
				r.el("key" + i, t.keys[i]);
			}
		}
		return r.end();
	}

	private String initNotify(Req q) {
		Terminal t = terminals.get(q.get("terminalId"));
		if (t == null) {
			throw new Refusal("9001", "终端未签到");
		}
		if ("0000".equals(q.get("succ"))) {
			t.done = true;
		}
		return new Rsp(q.rsp()).code("0000", "通知成功").end();
	}

	private String login(Req q) {
		Terminal t = terminalOf(q);
		Account a = accounts.get(q.get("accountName"));
		if (a == null || !a.password.equals(q.get("accountPwd"))) {
			throw new Refusal("1001", "用户名或密码错误");
		}
		if ("2".equals(a.status)) {
			throw new Refusal("1002", "账号审核未通过");
		}
		t.loggedIn = true;
		t.lastLogin = a.phone;
		return new Rsp(q.rsp()).code("0000", "登录成功").el("accountName", a.phone)
				.el("accountType", a.accountType).el("accountStatus", a.status).el("merchantId", a.merchantId)
				.el("merchantName", a.merchantName).el("realName", a.realName)
				.el("settleAccountNo", a.settleAccountNo).el("legalManIdcard", a.idCard)
				.el("personalMerRegNo", a.regNo).end();
	}

	private String regist(Req q) {
		Terminal t = terminalOf(q);
		String phone = q.get("mobileNum");
		if (phone.length() == 0 || q.get("accountPwd").length() == 0) {
			throw new Refusal("1003", "手机号和密码不能为空");
		}
		if (accounts.containsKey(phone)) {
			throw new Refusal("1004", "该手机号已注册");
		}
		Account a = new Account();
		a.phone = phone;
		a.password = q.get("accountPwd");
		a.status = "0";
		a.accountType = q.get("settleAccountType");
		a.merchantId = newId("898", 12);
		a.merchantName = q.get("merchantName");
		a.realName = q.get("legalManName");
		a.idCard = q.get("legalManIdcard");
		a.settleAccountName = q.get("settleAccount");
		a.settleAccountNo = q.get("settleAccountNo");
		a.regNo = q.get("personalMerRegNo");
		a.taxNo = q.get("taxNo");
		a.occNo = q.get("occNo");
		a.bankNo = q.get("settleAgency");
		accounts.put(phone, a);
		t.lastRegistered = phone;
		return new Rsp(q.rsp()).code("0000", "注册成功").el("merchantId", a.merchantId)
				.el("accountName", a.phone).el("accountStatus", a.status).el("realName", a.realName)
				.el("settleAccountNo", a.settleAccountNo).el("legalManIdcard", a.idCard)
				.el("personalMerRegNo", a.regNo).el("settleAccountType", a.accountType).end();
	}

	/** The account of the request's merchantId; without one, the terminal's last login, else its last registration. */
	private Account merchant(Req q) {
		String id = q.get("merchantId");
		if (id.length() > 0) {
			for (Account a : accounts.values()) {
				if (a.merchantId.equals(id)) {
					return a;
				}
			}
		} else {
			Terminal t = terminals.get(q.get("terminalId"));
			if (t != null) {
				Account a = accounts.get(t.lastLogin != null ? t.lastLogin : t.lastRegistered != null ? t.lastRegistered : "");
				if (a != null) {
					return a;
				}
			}
		}
		throw new Refusal("1005", "商户不存在");
	}

	private String enquiryAccount(Req q) {
		Account a = merchant(q);
		if ("0".equals(a.status) && a.photoCount() > 0) {
			a.status = "1";
		}
		return new Rsp(q.rsp()).code("0000", "查询成功").el("accountStatus", a.status).end();
	}

	private String findPwd(Req q) {
		Account a = accounts.get(q.get("phoneNum"));
		if (a == null) {
			throw new Refusal("1006", "该手机号未注册");
		}
		if (!q.get("settleAccountName").equals(a.settleAccountName)
				|| !q.get("settleAccountNo").equals(a.settleAccountNo)) {
			throw new Refusal("1007", "结算账户信息不符");
		}
		if (q.get("pwd").length() == 0) {
			throw new Refusal("1008", "新密码不能为空");
		}
		a.password = q.get("pwd");
		return new Rsp(q.rsp()).code("0000", "密码设置成功").end();
	}

	private String openPurchase(Req q) {
		Account a = merchant(q);
		String no = q.get("setttleAccountNo");
		if (q.get("settleAccountName").length() == 0 || no.length() == 0) {
			throw new Refusal("1009", "结算账户不能为空");
		}
		if (q.get("merchantName").length() > 0) {
			a.merchantName = q.get("merchantName");
		}
		a.settleAccountName = q.get("settleAccountName");
		a.settleAccountNo = no;
		a.bankNo = q.get("bankNo");
		a.status = "1";
		return new Rsp(q.rsp()).code("0000", "收款开通成功").el("accountStatus", a.status).end();
	}

	private String picUpload(Req q) {
		String type = q.get("picType");
		String data = q.get("picBuffer");
		if (data.length() == 0) {
			throw new Refusal("2001", "图片数据为空");
		}
		if ("orderSign".equals(type)) {
			Req sign;
			try {
				Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
				sign = Req.parse(new String(c.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8));
			} catch (Exception e) {
				sign = null;
			}
			if (sign == null) {
				throw new Refusal("2002", "签名数据无效");
			}
			Txn t = transaction(sign.get("transId"));
			if (t == null) {
				throw new Refusal("2003", "交易不存在");
			}
			t.signed = true;
			t.signature = sign.get("picBuffer");
			return new Rsp(q.rsp()).code("0000", "签名上传成功").end();
		}
		Account a = merchant(q);
		a.photos.put(type, data);
		return new Rsp(q.rsp()).code("0000", "图片上传成功").end();
	}

	private String bankList(Req q) {
		Rsp r = new Rsp(q.rsp()).code("0000", "查询成功");
		for (String[] b : banks) {
			r.sb.append("<bank>");
			r.el("bankName", b[1]).el("bankNo", b[0]);
			r.sb.append("</bank>");
		}
		return r.end();
	}

	private String queryFee(Req q) {
		long amt = amount(q.get("transAmt"));
		String type = q.get("transType");
		return new Rsp(q.rsp()).code("0000", "查询成功").el("fee", String.valueOf(fee(type, amt)))
				.el("isNeedNameID", amt > longSetting("nameid.above", 500000) ? "1" : "0").end();
	}

	/** fee = max(fee.min.T, amount * fee.rate.T), rounded half up; 0 without a rate. */
	long fee(String type, long amt) {
		String rate = settings.getProperty("fee.rate." + type);
		if (rate == null || rate.trim().length() == 0) {
			return 0;
		}
		long f = new BigDecimal(rate.trim()).multiply(BigDecimal.valueOf(amt)).setScale(0, RoundingMode.HALF_UP).longValue();
		return Math.max(f, longSetting("fee.min." + type, 0));
	}

	private static long amount(String s) {
		try {
			long v = Long.parseLong(s.trim());
			if (v > 0) {
				return v;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Refusal("13", "无效金额");
	}

	/** Card number: the digits of track2Data before '=' (or accountNumber without track 2). */
	private static String cardNumber(Req q) {
		String t2 = q.get("track2Data");
		if (t2.length() == 0) {
			return q.get("accountNumber");
		}
		int end = 0;
		while (end < t2.length() && Character.isDigit(t2.charAt(end))) {
			end++;
		}
		return t2.substring(0, end);
	}

	/** PIN from the pin block: two digits of length, then the digits. */
	private static String pinOf(String block) {
		try {
			int n = Integer.parseInt(block.substring(0, 2));
			return block.substring(2, 2 + n);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Card checkCard(Req q) {
		Card c = cards.get(cardNumber(q));
		if (c == null) {
			throw new Refusal("14", "无效卡号");
		}
		if (!c.pin.equals(pinOf(q.get("pin")))) {
			throw new Refusal("55", "密码错误");
		}
		return c;
	}

	private String balanceEnquiry(Req q) {
		Card c = checkCard(q);
		return new Rsp(q.rsp()).code("0000", "查询成功").el("accountBalance", String.valueOf(c.balance))
				.el("accountNumber", c.number).el("bankName", c.bank).end();
	}

	private String payment(Req q, String type) {
		String card = cardNumber(q);
		long amt = 0;
		try {
			amt = amount(q.get("transAmt"));
			Account m = merchant(q);
			String payee = type.equals("100003") ? q.get("accountNumber2")
					: type.equals("100002") ? q.get("creditNumber")
					: type.equals("100004") ? q.get("phoneNum") : "";
			if (!type.equals("100000") && payee.length() == 0) {
				throw new Refusal("30", type.equals("100004") ? "充值手机号不能为空" : "收款卡号不能为空");
			}
			Card c = checkCard(q);
			long fee = fee(type, amt);
			if (c.balance < amt + fee) {
				throw new Refusal("51", "余额不足");
			}
			c.balance -= amt + fee;
			Card to = type.equals("100004") ? null : cards.get(payee);
			if (to != null) {
				to.balance += amt;
			}
			Txn t = new Txn();
			t.transId = newId("", 12);
			t.bacthId = terminal(q.get("terminalId")).batch;
			t.searchId = String.format("%06d", ++voucher % 1000000);
			t.authNum = digits(6);
			t.refId = newId("", 12);
			t.transTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			t.merchantOrderId = q.get("merchantOrderId").length() > 0 ? q.get("merchantOrderId") : t.transId;
			t.transType = type;
			t.transAmt = amt;
			t.fee = fee;
			t.cardNumber = c.number;
			t.payee = payee;
			t.merchantId = m.merchantId;
			t.merchantName = m.merchantName;
			t.cardType = c.cardType;
			t.issueBank = c.bank;
			txns.add(t);
			Rsp r = new Rsp(q.rsp()).code("0000", "交易成功").el("transType", type).el("transAmt", String.valueOf(amt));
			if (fee > 0) {
				r.el("transFee", String.valueOf(fee));
			}
			if (type.equals("100002") || type.equals("100003")) {
				r.el("misc", String.valueOf(fee));
			}
			return r.el("transId", t.transId).el("transTime", t.transTime).el("merchantName", t.merchantName)
					.el("merchantOrderId", t.merchantOrderId).el("accountNumber", t.cardNumber)
					.el("bacthId", t.bacthId).el("searchId", t.searchId).el("authNum", t.authNum)
					.el("refId", t.refId).el("cardType", t.cardType).el("issueBank", t.issueBank).end();
		} catch (Refusal e) {
			Rsp r = new Rsp(q.rsp()).code(e.code, e.getMessage()).el("transType", type)
					.el("transAmt", q.get("transAmt")).el("accountNumber", card);
			if (amt > 0 && (type.equals("100002") || type.equals("100003"))) {
				r.el("misc", String.valueOf(fee(type, amt)));
			}
			return r.end();
		}
	}

	private String enquiryList(Req q) {
		List<Txn> all = transactions(q.get("merchantId"));
		int page;
		try {
			page = Math.max(1, Integer.parseInt(q.get("curPage")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int size = Math.max(1, intSetting("page.size", 10));
		Rsp r = new Rsp(q.rsp()).code("0000", "查询成功").el("totalCount", String.valueOf(all.size()));
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			Txn t = all.get(i);
			r.sb.append("<order>");
			r.el("transType", t.transType).el("transAmt", String.valueOf(t.transAmt)).el("transId", t.transId);
			r.sb.append("</order>");
		}
		return r.end();
	}

	private String enquiry(Req q) {
		Txn t = transaction(q.get("transId"));
		String m = q.get("merchantId");
		if (t == null || (m.length() > 0 && !m.equals(t.merchantId))) {
			throw new Refusal("25", "交易不存在");
		}
		return new Rsp(q.rsp()).code("0000", "查询成功").el("transType", t.transType)
				.el("transAmt", String.valueOf(t.transAmt))
				.el("transId", t.transId).el("transTime", t.transTime).el("accountNumber", t.cardNumber)
				.el("merchantName", t.merchantName).el("transStatus", t.signed ? "交易成功(已签名)" : "交易成功").end();
	}

	// ---- helpers ----

	private int intSetting(String name, int def) {
		return (int) longSetting(name, def);
	}

	private long longSetting(String name, long def) {
		String v = settings.getProperty(name);
		try {
			return v == null ? def : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((char) ('0' + rnd.nextInt(10)));
		}
		return sb.toString();
	}

	private String hex(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append("0123456789ABCDEF".charAt(rnd.nextInt(16)));
		}
		return sb.toString();
	}

	/** A prefix and n random digits not given out before (first digit not 0). */
	private String newId(String prefix, int n) {
		String id;
		do {
			id = prefix + (char) ('1' + rnd.nextInt(9)) + digits(n - 1);
		} while (!usedIds.add(id));
		return id;
	}

	/** A request: its application and the texts of the root's child elements. */
	static class Req {
		String app = "";
		final Map<String, String> fields = new HashMap<String, String>();

		/** The text of an element; "" when missing or the text "null" (the app's null). */
		String get(String name) {
			String v = fields.get(name);
			return v == null || v.equals("null") ? "" : v.trim();
		}

		String rsp() {
			return app.endsWith(".Req") ? app.substring(0, app.length() - 4) + ".Rsp" : app + ".Rsp";
		}

		/** DOM first; a request with unescaped text (e.g. '&' in a password) falls back to a plain scan. */
		static Req parse(String xml) {
			Req q = new Req();
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				f.setExpandEntityReferences(false);
				DocumentBuilder b = f.newDocumentBuilder();
				b.setErrorHandler(new DefaultHandler());
				Element root = b.parse(new InputSource(new StringReader(xml))).getDocumentElement();
				q.app = root.getAttribute("application");
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeType() == Node.ELEMENT_NODE && !q.fields.containsKey(n.getNodeName())) {
						q.fields.put(n.getNodeName(), n.getTextContent());
					}
				}
				return q;
			} catch (Exception e) {
				// not well-formed: scan below
			}
			Matcher root = Pattern.compile("<(bppos|sign)\\b([^>]*)>").matcher(xml);
			if (!root.find()) {
				return null;
			}
			Matcher app = Pattern.compile("application\\s*=\\s*\"([^\"]*)\"").matcher(root.group(2));
			q.app = app.find() ? app.group(1) : "";
			Matcher m = Pattern.compile("<([A-Za-z0-9_]+)>([^<]*)</\\1>").matcher(xml);
			while (m.find()) {
				if (!q.fields.containsKey(m.group(1))) {
					q.fields.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">")
							.replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&"));
				}
			}
			return q;
		}
	}

	/** An answer being built; elements without a value are left out. */
	static class Rsp {
		final StringBuilder sb = new StringBuilder();

		Rsp(String app) {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><bppos application=\"").append(esc(app))
					.append("\" version=\"1.0.0\">");
		}

		Rsp code(String code, String desc) {
			return el("respCode", code).el("respDesc", desc);
		}

		Rsp el(String name, String value) {
			if (value != null && value.length() > 0) {
				sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
			}
			return this;
		}

		String end() {
			return sb.append("</bppos>").toString();
		}

		static String esc(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
					.replace("'", "&#39;");
		}
	}
}
