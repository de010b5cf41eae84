package aim;

import com.dralenia.iface.ADUCIDbinding;
import com.dralenia.iface.ADUCIDbindingResponse;
import com.dralenia.env.PeigEncodedKeyPair;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.AokType;
import com.dralenia.iface.AuthenticationVectorType;
import com.dralenia.iface.EncryptedObjectParameterType;
import com.dralenia.iface.ErrorMessageType;
import com.dralenia.iface.ExtObjectType;
import com.dralenia.iface.Ic1RType;
import com.dralenia.iface.Ic1Type;
import com.dralenia.iface.Ic2RType;
import com.dralenia.iface.Ic2Type;
import com.dralenia.iface.Ic3Type;
import com.dralenia.iface.Ie1RType;
import com.dralenia.iface.Ie1Type;
import com.dralenia.iface.Ie2RType;
import com.dralenia.iface.Ie2Type;
import com.dralenia.iface.Ii1RType;
import com.dralenia.iface.Ii1Type;
import com.dralenia.iface.Ii2RType;
import com.dralenia.iface.Ii2Type;
import com.dralenia.iface.Ii3Type;
import com.dralenia.iface.Iu1RType;
import com.dralenia.iface.Iu1Type;
import com.dralenia.iface.Iu2RType;
import com.dralenia.iface.Iu2Type;
import com.dralenia.iface.ModuleInfoType;
import com.dralenia.iface.PubKeyType;
import com.dralenia.iface.Rc1RType;
import com.dralenia.iface.Rc1Type;
import com.dralenia.iface.Ri1Type;
import com.dralenia.iface.Ri2Type;
import com.dralenia.iface.Ri3Type;
import com.dralenia.iface.SecurityParametersType;
import com.dralenia.iface.Sx1RType;
import com.dralenia.iface.Sx2RType;
import com.dralenia.iface.Sx2Type;
import com.dralenia.iface.Sx3RType;
import com.dralenia.iface.Sx3Type;
import com.dralenia.iface.SxwType;
import com.dralenia.iface.SxwrType;
import com.dralenia.iface.Xu1RType;
import com.dralenia.iface.Xu1Type;
import com.dralenia.iface.Xu2RType;
import com.dralenia.iface.Xu2Type;
import com.dralenia.iface.XuwType;
import com.dralenia.iface.XuwrType;
import com.dralenia.net.soap.SOAPBody;
import com.dralenia.net.soap.SOAPElement;
import com.dralenia.net.soap.SOAPEnvelope;
import com.dralenia.net.soap.SOAPHeader;
import com.dralenia.net.soap.SOAPMessage;
import com.dralenia.peig_core.PeigCoreConstants;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.PeigCoreSchnorrKeyPair;
import com.dralenia.peig_core.PeigCoreSecurityProfile;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the identity server (AIM) of a service provider. The real AIM is outside code that
 * can't be had; this small server answers the PEIG client over the R3 interface so the client's
 * jobs can be run and tested on this machine. It is no part of the program.
 * <p>
 * Start: {@code java -cp <classpath> aim.AimStandIn --port=8480 [--spid=...] [--data=dir]}. It
 * listens on the loopback interface with the JDK's HttpServer:
 * <ul>
 * <li>{@code GET /AIM/start?op=init|open|change|rechange|reinit|delete} opens a transaction
 * and answers the link to start the PEIG with (validityTime, orangeTime, homeAimMode and
 * homeAimGuiUrl in the query go into the security parameters); {@code op=exuse&method=<PeigObjectMethod>&type=<EOPTypeName>&name=<object>} asks
 * for an external-object action, every further query parameter named after a PeigObjectParameter
 * (e.g. {@code PO_PAR_WAITING_DELAY=500}, or {@code value|secondary value}) travels as its action parameter, and
 * {@code plaintext=..} on an authenticated decrypt is encrypted with the object's key kept from an
 * earlier init or refresh; {@code binding=yes} (or {@code binding=qr}) binds the transaction to a web
 * session: the link gets a bindingId and a bindingKey (base64); {@code op=fixcode&code=..} answers a
 * fixed code instead (r3Url, localIndex URI_PEIG_FIX_CODE and the code as LocalLinkSecret, no
 * authId), and {@code op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=POM_PEIG_LOCAL_LINK} with a wait
 * loop ({@code PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW&PO_PAR_WAITING_DELAY=..}) asks for a local
 * link; {@code method=POM_CREATE_MEETING_ROOM_BY_STORY} or {@code POM_ENTER_MEETING_ROOM_BY_STORY}
 * (type 0, with a wait loop; {@code icons=N} icons to choose the story from, default 12;
 * {@code waitRounds=N} rounds to wait for the partner and for its confirmation, default 60) creates
 * or enters a meeting room; a browser-control object (type 3) takes variable, user, password and
 * level (see browserControl). The link: {@code dralenia://<host:port>/AIM?authId=<id>&r3Url=http://<host:port>/AIM/services/R3},
 * host and port as the request asked for them;</li>
 * <li>{@code POST /AIM/services/R3} the SOAP exchange (ADUCIDrequest in, ADUCIDresponse out), and
 * on the same URL the binding (ADUCIDbinding in, ADUCIDbindingResponse out);</li>
 * <li>{@code GET /AIM/return?authId=..&authKey=..} the return page: which user the transaction
 * was for, whether the auth key the PEIG hands on matches the one derived here, and the action
 * parameters the PEIG sent back, decrypted;</li>
 * <li>{@code GET /AIM/login/<name>} the login form that a browser control of that name fills;</li>
 * <li>{@code GET /AIM/status} what this AIM received as a secondary AIM: the exchanges the PEIG
 * opened on its own (sx1 without authId, for which the stand-in issues one) with their outcome and
 * decrypted parameters, and the identity links it keeps.</li>
 * </ul>
 * As a secondary AIM it answers sx1 with sx1r, sx2 with sx2r (or ii1 when the PEIG has no
 * identity here: the direct init), sx3 with sx3r and sxw with sxwr. In sx3r it answers the PEIG's
 * action: an identity or one-time link to the target AIM (kept, answered with the peig map
 * POM_SYNCHRONIZE_UPDATE_PEIG_MAP: this SPID, the link id, the user reference or one-time id and
 * the SP key's signature of them), a deleted link, a replica, or the list of remote AIMs a home
 * AIM keeps (POM_SYNCHRONIZE_REMOTE_AIM_LIST, answered from the replicaAims query parameter of
 * a start, "spid url;spid url", which the stand-in keeps; POM_VERIFY_REVOCATION answers PEIG_RC_PIR
 * for the SPIDs a start named with revoked=spid). A start with redundantHomeAim="spid url" has
 * this AIM announce that AIM as a new redundant home AIM (POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM,
 * one event) in the sx2r of every secondary exchange; the PEIG acknowledges it once and, after a
 * peig map, makes an identity at that AIM and hands it its local factors. A delete with a method carries the action
 * parameters of its query in ie2; so does an init that finds the PEIG's identity here, which the
 * stand-in deletes (ie1) before it offers the init again.
 * The SP key, the SPID and the users' public keys are kept in {@code aim.properties} of the data
 * directory (default: a folder named after the port in the temp directory).
 * <p>
 * The protocol's formulas (AP_6_UKP3), written once in PeigCoreAuthMethod4 and mirrored here with
 * the same PeigCoreMath functions. Curve of the profile (secp256r1), G its generator, n its order,
 * H the profile's hash (SHA-256), "||" concatenation, points uncompressed, H(...) mod n where a
 * scalar is needed, E_K(m; c) = PeigCoreMath.getLocalEncryptMessage(m, K, context c):
 * <pre>
 * SP key          s, S = s*G (sppuk); esppuk = ECDSA_s(S || uidSp)
 * PEIG identity   x, X = x*G (uipk); uid = uidp || uidSp; euipk = ECIES_S(X)
 * PEIG opens      r, R = r*G (peigCommit; in ii1r dhpuk2); d, D = d*G (dhpuk1); rs2 random
 * AIM answers     k, c random; C = c*G (dhpuk2); K = k*R; Ks = H(K || c*D || rs2)
 *                 a random; eX = E_Ks(a; "authKey"); e = H(K || C || eX) (schnorrE);
 *                 y = k + e*s (sY)
 * PEIG checks     t_v = r*(y*G - e*S) = K and e = H(t_v || C || eX); Ks = H(t_v || d*C || rs2);
 *                 a = D_Ks(eX) (its HMAC refuses any change)
 * PEIG proves     Z = e || uid; sZ = r + H(Z)*x; AIM checks sZ*G = R + H(Z)*X
 *                 userProof (iu2r) = ECDSA_x(e || uid || sZ)
 * change          new SP key s', S' (sppukn), UID half uidSpn; signItem = ECDSA_s(S' || uidSpn),
 *                 esppukn = ECDSA_s'(S' || uidSpn); the exchange as above with s, and with the
 *                 PEIG's second commitment R' (newPeigCommit): e' = H(k'*R' || "bynewkeyY" || C ||
 *                 eX) (newSchnorrE), y' = k' + e'*s' (newSY). The PEIG answers X' (uipkn), euipkn
 *                 = ECIES_S'(X'), signItem = ECDSA_x(X' || uid'), sZ for x and newSZ = r' +
 *                 H("bynewkeyZ" || e' || uid')*x'
 * auth key        H("authKey" || Ks || a), handed on as authKey (base64) to the return page
 * confirmations   AIM: sY of ii3/ri3/aok = H("AIMiv" || Ks || "aok"), of ic3, xuwr, sx3r and
 *                 sxwr H("AIMiv" || Ks || "ic3" / "xuwr" / "sx3r" / "sxwr"); PEIG: sZ of ii3r,
 *                 ic3r, xuw and sxw = H("PEIGiv" || Ks || "ii3r" / "ic3r" / "xuw" / "sxw")
 * secondary       sx2 opens as iu1r (uid, rs2, D, R), sx2r answers as iu2, sx3 proves as iu2r
 *                 (sZ), each on the secondary exchange's own keys
 * peig map        signature = ECDSA_s(target SPID || link id || user reference)
 * parameters      action parameters and auth-vector values: E_Ks(m; "encryption")
 * HW check        reference = H("hahah" || Ks) of the init
 * local link      the primary sends PPO/LocalLinkK = K || S || X (its SP key and user key); a
 *                 second PEIG's secondary exchange with EOM_PEIG_LOCAL_LINK_2 and the local
 *                 parameter LocalLinkSecret = base64(K) links its user to the primary's; the
 *                 primary's xuwr answers POMP_R_STATUS WFC until then (PTO after 60 rounds); a
 *                 primary's xuw status other than OK cancels it (NAU, the secret is dropped)
 * meeting room    xu2 carries the icons the stand-in draws (POMP_R_CONFIRMATION_ICON, one an icon)
 *                 and the room name POMP_MEETING_ROOM_NAME (the query's, else this AIM's room
 *                 salt, kept as room.salt); the PEIG answers the room id of the story it chose,
 *                 POMP_MEETING_ROOM_ID = H("MeetingRoomId" || name || icon_1 || ... || icon_k).
 *                 A creator's id opens a room (AIM_RC_DMR while one with it is open); a partner's
 *                 enters it (AIM_RC_UMR unknown, AIM_RC_CMR no longer open) and gets a random one
 *                 of the icons in its aok, which the creator's xuwr then carries too; the
 *                 partner's first xuw status PEIG_RC_OK confirms that both show it (else
 *                 refuses); a creator's xuw status other than OK leaves the room. The creator's
 *                 xuwr answers POMP_R_STATUS WFC until then, then OK (else PEIG_RC_NAU);
 *                 AIM_RC_MET / AIM_RC_MCT after waitRounds rounds
 *                 without a partner / its confirmation. Each return page names the user met.
 * fixed code      a secondary exchange with POM_PEIG_FIX_CODE; its sxwr answers POMP_R_STATUS,
 *                 POMP_R_RETURN_URI (the return page of the exchange) and the local parameters
 * one-time pwd    the return URI carries &password= and the first 32 hex digits of
 *                 H("aotp" || Ks || "&password=")
 * off-line OTP    see OffLineAim: generateOTP over doOffLineInitSecret(Ks) of the session that set
 *                 the off-line reference; GET /AIM/otp?user=<uid hex>&otp=<digits> checks one
 * replica         with a home AIM the PEIG sends what changed to its other AIMs in a secondary
 *                 exchange of its own: a browser variable (SynchronizeReplica##BrowserVariables, as
 *                 the PEIG keeps it), a new or changed local factor (SynchronizeNew##LF,
 *                 SynchronizeChanged##LF): lfId, kind and technology in clear, LF##Value =
 *                 E_P(JSON of the factor record; "-9223372036854775808") with the PEIG's local
 *                 profile (AES/CBC/PKCS5Padding, HmacSHA256, 128 bits), P the PEIG shared secret
 *                 this AIM never has (PeigSecret##Id its id); kept as replica.&lt;user&gt;.*,
 *                 and an exuse with replica=yes hands the user's PEIG the factors kept (each a
 *                 further record of the action, a new event the PEIG confirms)
 * local factor    the PEIG sends a factor's reference value R in the auth vector
 *                 (PPO/NewPersonalFactor, PPO/LocalFactor, PPO/NewComfortFactor, PPO/ComfortFactor);
 *                 LocalFactorAim keeps and compares it and the last xuwr answers PO_PROF_LF_STATUS
 *                 = status / kind. The PEIG keeps R only as E_secret(R; lfId) with its local
 *                 profile (AES/CBC/NoPadding, HmacSHA256, 128 bits), secret = the concatenated
 *                 hashes of the chosen pictures.
 * </pre>
 * The binding (PeigProxyBindingControl), on RSA 1024, RSA/ECB/PKCS1PADDING, SHA256withRSA and
 * HMAC = HmacSHA256, texts in UTF-8. B = the binding key the proxy holds (of the link, or of the
 * QR), P its RSA key (dhpuk1), S (s) the AIM's RSA key of the binding (dhpuk2):
 * <pre>
 * proxy asks      sZ = HMAC_B(operation || bindingId || P), operation BIND or CANCEL
 * AIM binds       k random (the new binding key); eX = RSA_P(k); sY = HMAC_B("BIND" || bindingId || S || eX);
 *                 returnStatus PEIG_CC_BACK_TO_QR (binding=qr, first proxy: it shows k in a QR and
 *                 polls) or PEIG_CC_CALL_PEIG_GUI (its PEIG runs with k)
 * poll answer     statusSp PEIG_RC_WFC until the transaction ends, then returnStatus, returnUri and
 *                 sY = SHA256withRSA_s(bindingId || returnStatus || returnUri)
 * PEIG's vector   CORE/Binding = k, CORE/AttackCheck = k || X || S_sp (user key, SP key); a bound
 *                 transaction is refused without them
 * </pre>
 */
public final class AimStandIn {

	private static final String R3_PATH = "/AIM/services/R3";
	private static final String VERSION = PeigCoreConstants.PEIG_R3_VERSION[PeigCoreConstants.PEIG_CURRENT_VERSION];
	private static final String SPAR_VERSION = PeigCoreConstants.PEIG_SPAR_VERSION[PeigCoreConstants.PEIG_CURRENT_VERSION];
	private static final String CODING = "UTF-8";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Context of the HW-check reference, as PeigCoreEngine.HWCHECK_INIT. */
	private static final byte[] HW_CHECK_INIT = "hahah".getBytes(StandardCharsets.US_ASCII);

	/** Security profile of the protocol: AP_6_UKP3 with the PEIG's defaults. */
	static final PeigCoreSecurityProfile PROFILE = new PeigCoreSecurityProfile();
	static final ECNamedCurveParameterSpec CURVE = ECNamedCurveTable.getParameterSpec(PeigCoreConstants.PEIG_DEFAULT_EC_CURVE);

	static {
		PROFILE.setMethodIndex(APTypeName.AP_6_UKP3);
		PROFILE.setHashAlgorithm(PeigCoreConstants.PEIG_DEFAULT_HASH_ALGORITHM);
	}

	private final HttpServer server;
	private final File stateFile;
	private final Properties state = new Properties();
	private final String spid;
	private final BigInteger spSecret;
	private final byte[] spKey;
	private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
	private final Map<String, Binding> bindings = new ConcurrentHashMap<>();
	private final Map<String, Room> rooms = new HashMap<>();
	private final LocalFactorAim localFactor;
	private final OffLineAim offLine;
	/** The secondary exchanges the PEIG opened here, shown on the status page. */
	private final List<Transaction> secondary = new java.util.concurrent.CopyOnWriteArrayList<>();

	/**
	 * One transaction, keyed by the authId the stand-in issued.
	 */
	static final class Transaction {
		final String authId;
		final String op;
		String returnUrl;
		byte[] uidSp;
		byte[] uid;
		byte[] userKey;
		byte[] commit;
		byte[] dhHalf;
		byte[] rs2;
		byte[] schnorrE;
		byte[] sessionKey;
		byte[] aimSecret;
		byte[] authKey;
		/** SP key of the user; of a change the new key, UID half, commitment, uid and user key. */
		BigInteger spSecret;
		BigInteger newSpSecret;
		byte[] newUidSp;
		byte[] newCommit;
		byte[] newSchnorrE;
		byte[] newUid;
		byte[] newUserKey;
		/** uid a re-init replaces. */
		byte[] oldUid;
		/** New HW-check reference the PEIG sent. */
		byte[] hwUpgrade;
		/** What the transaction ended with, shown on the return page. */
		String outcome = "running";
		/** The query of the exuse GET, and the PEIG's action parameters, decrypted. */
		Map<String, String> query;
		final List<String> received = new ArrayList<>();
		/** The last decrypted value of each parameter name the PEIG sent, and every action in order. */
		final Map<String, byte[]> params = new HashMap<>();
		final List<String> actions = new ArrayList<>();
		/**
		 * The PEIG's action parameters record by record (the "@@@" index of their names); sx3 takes
		 * each in turn as params.
		 */
		final List<Map<String, byte[]>> records = new ArrayList<>();
		/** An init that found the PEIG's identity here: it is deleted first (ie1), then ii1 again. */
		boolean deleteFirst;
		/** Rounds of the wait loop answered so far. */
		int waitRounds;
		/** The status of the local factor compared here (LocalFactorAim) and its kind. */
		PeigReturnCode lfStatus;
		String lfKind = "PPO/LocalFactor";
		/** The web session's binding, null without one. */
		Binding binding;
		/** Of a local link: the primary's link secret K, and the user the second PEIG linked. */
		byte[] linkSecret;
		String linkedUser;
		/** The PEIG's local parameters (PO_PAR_LOCAL_PARAMETER name / value). */
		final Map<String, byte[]> localParameters = new LinkedHashMap<>();
		/** The meeting room the transaction created or entered. */
		Room room;

		Transaction(String authId, String op) {
			this.authId = authId;
			this.op = op;
		}
	}

	/**
	 * A meeting room, keyed by its id: the creator's transaction, the partner's once it entered
	 * (at the creator's wait round enteredRound) and the confirmation icon; its state is open,
	 * entered, met, refused (by the partner), left (by the creator) or closed (timed out).
	 */
	static final class Room {
		final Transaction creator;
		Transaction partner;
		byte[] icon;
		String state = "open";
		int enteredRound;

		Room(Transaction creator) {
			this.creator = creator;
		}
	}

	/**
	 * The binding of a transaction to a web session, keyed by its bindingId.
	 */
	static final class Binding {
		final boolean qr;
		final PeigEncodedKeyPair aimKeys;
		/** The key the next proxy must prove; after a bind the key the PEIG must send. */
		byte[] key;
		/** The proxy showing the QR (its RSA key) and the key it proved. */
		byte[] watcher;
		byte[] watcherKey;
		String status = "issued";

		Binding(boolean qr) throws Exception {
			this.qr = qr;
			aimKeys = PeigCoreMath.getNewEncryptedKeyPair(BINDING_PROFILE);
			key = random(16);
		}
	}

	/** RSA 1024 with the binding's cipher and hash. */
	static final PeigCoreSecurityProfile BINDING_PROFILE = new PeigCoreSecurityProfile();

	static {
		BINDING_PROFILE.setAsymetricKeyAlgorithm("RSA");
		BINDING_PROFILE.setAsymetricKeySize(1024);
		BINDING_PROFILE.setCipherTransformation("RSA/ECB/PKCS1PADDING");
		BINDING_PROFILE.setHashAlgorithm("SHA256");
	}

	private AimStandIn(int port, String spid, File dataDir) throws Exception {
		dataDir.mkdirs();
		stateFile = new File(dataDir, "aim.properties");
		if (stateFile.exists()) {
			try (InputStream in = new FileInputStream(stateFile)) {
				state.load(in);
			}
		}
		if (state.getProperty("sp.secret") == null) {
			state.setProperty("sp.secret", PeigCoreMath.genKeyPair(PROFILE).getSk().toString(16));
			state.setProperty("sp.id", spid);
			saveState();
		}
		this.spid = state.getProperty("sp.id");
		spSecret = new BigInteger(state.getProperty("sp.secret"), 16);
		spKey = encode(CURVE.getG().multiply(spSecret));
		localFactor = new LocalFactorAim(state);
		offLine = new OffLineAim(state);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/AIM/start", exchange -> handle(exchange, this::start));
		server.createContext(R3_PATH, exchange -> handle(exchange, this::r3));
		server.createContext("/AIM/return", exchange -> handle(exchange, this::returnPage));
		server.createContext("/AIM/otp", exchange -> handle(exchange, (e, query) -> offLine.check(query)));
		server.createContext("/AIM/status", exchange -> handle(exchange, this::statusPage));
		server.createContext("/AIM/login/", exchange -> handle(exchange, this::loginPage));
		server.start();
	}

	/**
	 * Starts a stand-in on the port (0: any free port) with its state in dataDir; spid names the
	 * SP when the state is new.
	 */
	public static AimStandIn start(int port, String spid, File dataDir) throws Exception {
		return new AimStandIn(port, spid, dataDir);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getSpid() {
		return spid;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = 8480;
		String spid = null;
		String data = null;
		for (String arg : args) {
			if (arg.startsWith("--port=")) {
				port = Integer.parseInt(arg.substring(7));
			} else if (arg.startsWith("--spid=")) {
				spid = arg.substring(7);
			} else if (arg.startsWith("--data=")) {
				data = arg.substring(7);
			}
		}
		File dataDir = data != null ? new File(data)
				: new File(System.getProperty("java.io.tmpdir"), "aim-standin-" + port);
		AimStandIn aim = start(port, spid != null ? spid : "aim-standin-" + port, dataDir);
		System.out.println("AIM stand-in " + aim.getSpid() + " on http://localhost:" + aim.getPort()
				+ "/AIM/start?op=init (state in " + dataDir + ")");
	}

	/* ------------------------------ HTTP ------------------------------ */

	private interface Page {
		String answer(HttpExchange exchange, Map<String, String> query) throws Exception;
	}

	private void handle(HttpExchange exchange, Page page) throws IOException {
		try {
			if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			String body;
			try {
				body = page.answer(exchange, query(exchange.getRequestURI().getRawQuery()));
			} finally {
				// what a request changed is on disk before it is answered
				saveState();
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					exchange.getRequestURI().getPath().equals(R3_PATH) ? "application/soap+xml; charset=UTF-8"
							: body.startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), CODING));
				}
			}
		}
		return query;
	}

	/**
	 * GET /AIM/start?op=...: a new transaction and its link.
	 */
	private String start(HttpExchange exchange, Map<String, String> query) throws Exception {
		String op = query.getOrDefault("op", "init");
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (op.equals("fixcode")) {
			// a fixed code: no transaction, the PEIG opens one itself (secondary exchange)
			return "dralenia://" + host + "/AIM?r3Url=http://" + host + R3_PATH + "&localIndex="
					+ URLEncoder.encode(PeigCoreConstants.URI_PEIG_FIX_CODE, CODING) + "&LocalLinkSecret="
					+ URLEncoder.encode(query.getOrDefault("code", "fix-code"), CODING) + "\n";
		}
		if (!java.util.Arrays.asList("init", "open", "change", "rechange", "reinit", "delete", "exuse").contains(op)) {
			throw new IllegalArgumentException("unknown op " + op);
		}
		String authId = Hex.toHexString(random(16));
		Transaction tx = new Transaction(authId, op);
		tx.query = query;
		if (query.containsKey("revoked")) {
			state.setProperty("revoked." + query.get("revoked"), "yes");
		}
		if (query.containsKey("replicaAims")) {
			state.setProperty("replicaAims", query.get("replicaAims"));
		}
		if (query.containsKey("redundantHomeAim")) {
			state.setProperty("redundantHomeAim", query.get("redundantHomeAim"));
			state.setProperty("redundantHomeAim.event", Hex.toHexString(random(16)) + " " + System.currentTimeMillis());
		}
		tx.returnUrl = "http://" + host + "/AIM/return?op=" + op;
		transactions.put(authId, tx);
		String link = "dralenia://" + host + "/AIM?authId=" + authId + "&r3Url=http://" + host + R3_PATH;
		if (query.get("binding") != null) {
			String bindingId = Hex.toHexString(random(8));
			tx.binding = new Binding("qr".equals(query.get("binding")));
			bindings.put(bindingId, tx.binding);
			transactions.put("binding:" + bindingId, tx);
			link += "&bindingId=" + bindingId + "&bindingKey=" + URLEncoder.encode(Base64.getEncoder().encodeToString(tx.binding.key), CODING);
		}
		return link + "\n";
	}

	/**
	 * GET /AIM/return: the outcome of the transaction and whether the PEIG's auth key is the one
	 * derived here.
	 */
	private String returnPage(HttpExchange exchange, Map<String, String> query) throws Exception {
		Transaction tx = transactions.get(query.getOrDefault("authId", ""));
		if (tx == null) {
			return "unknown transaction\n";
		}
		String key = query.get("authKey");
		boolean match = key != null && tx.authKey != null
				&& PeigCoreMath.areEqual(Base64.getDecoder().decode(key), tx.authKey);
		String aotp = "";
		if (query.get("password") != null) {
			String expected = Hex.toHexString(hash("aotp".getBytes(CODING), tx.sessionKey, "&password=".getBytes(CODING)));
			aotp = "one-time password matches: " + (expected.substring(0, PeigCoreConstants.AOTP_LENGTH).equals(query.get("password")) ? "yes" : "no") + "\n";
		}
		return "operation: " + tx.op + "\nuser: " + (tx.uid == null ? "-" : Hex.toHexString(tx.uid))
				+ "\noutcome: " + tx.outcome + "\nauth key matches: " + (match ? "yes" : "no") + "\n" + aotp
				+ (tx.binding == null ? "" : "binding: " + tx.binding.status + "\n")
				+ String.join("", tx.received);
	}

	/**
	 * GET /AIM/status: the secondary exchanges the PEIG opened here and the links kept.
	 */
	private String statusPage(HttpExchange exchange, Map<String, String> query) {
		StringBuilder page = new StringBuilder("AIM " + spid + "\n");
		for (Transaction tx : secondary) {
			page.append("secondary exchange ").append(tx.authId).append("\nuser: ")
					.append(tx.uid == null ? "-" : Hex.toHexString(tx.uid)).append("\noutcome: ").append(tx.outcome)
					.append('\n').append(String.join("", tx.received));
		}
		state.stringPropertyNames().stream().filter(name -> name.matches("(link|replica|map|redundant)\\..*")).sorted()
				.forEach(name -> page.append(name).append(" = ").append(state.getProperty(name)).append('\n'));
		return page.toString();
	}

	/* ------------------------------ R3 ------------------------------ */

	private String r3(HttpExchange exchange, Map<String, String> query) throws Exception {
		SOAPBody requestBody = SOAPMessage.parse(exchange.getRequestBody()).getsEnvelope().getsBody();
		if ("ADUCIDbinding".equals(requestBody.getName())) {
			ADUCIDbinding binding = new ADUCIDbinding();
			binding.deserialize(requestBody);
			return envelope(binding(binding).serialize("ADUCIDbindingResponse"));
		}
		ADUCIDrequest request = new ADUCIDrequest();
		request.deserialize(requestBody);
		ADUCIDresponse response = new ADUCIDresponse();
		response.setVersion(VERSION);
		Transaction tx = request.getAuthId() == null ? null
				: transactions.get(new String(request.getAuthId(), StandardCharsets.UTF_8));
		if (tx == null && request.getAuthId() == null && request.getSx1() != null) {
			// the PEIG opens a secondary exchange: a transaction of this AIM's own
			tx = new Transaction(Hex.toHexString(random(16)), "secondary");
			tx.query = new HashMap<>();
			tx.returnUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/AIM/status";
			transactions.put(tx.authId, tx);
			secondary.add(tx);
			tx.received.add("primary SPID: " + request.getSx1().getSpId() + "\n");
			Sx1RType sx1r = new Sx1RType();
			sx1r.setSpId(spid);
			response.setAuthId(tx.authId.getBytes(StandardCharsets.UTF_8));
			response.setSx1R(sx1r);
		} else if (tx == null) {
			response.setErrorMessage(error(PeigReturnCode.AIM_RC_UU, null));
		} else {
			response.setAuthId(request.getAuthId());
			try {
				answer(tx, request, response);
			} catch (Refused e) {
				tx.outcome = "refused: " + e.getMessage();
				response.setErrorMessage(error(e.status, tx));
			}
		}
		return envelope(response.serialize("ADUCIDresponse"));
	}

	/**
	 * ADUCIDbinding: a proxy proves the binding key and is bound (a new key k under its RSA key),
	 * the proxy showing the QR polls for the end of the transaction, or cancels.
	 */
	private ADUCIDbindingResponse binding(ADUCIDbinding request) throws Exception {
		ADUCIDbindingResponse response = new ADUCIDbindingResponse();
		response.setVersion(VERSION);
		String bindingId = request.getBindingId() == null ? "" : new String(request.getBindingId(), StandardCharsets.UTF_8);
		Binding binding = bindings.get(bindingId);
		if (binding == null) {
			response.setErrorMessage(error(PeigReturnCode.AIM_RC_UU, null));
			return response;
		}
		Transaction tx = transactions.get("binding:" + bindingId);
		response.setBindingId(request.getBindingId());
		byte[] proxy = keyOf(request.getDhpuk1());
		boolean watcher = proxy != null && PeigCoreMath.areEqual(proxy, binding.watcher);
		byte[] key = watcher ? binding.watcherKey : binding.key;
		if (proxy == null || request.getOperation() == null
				|| !PeigCoreMath.areEqual(request.getSZ(), hmac(key, request.getOperation(), request.getBindingId(), proxy))) {
			binding.status = "refused, the proxy does not prove the binding key";
			tx.outcome = "refused: binding";
			response.setErrorMessage(error(PeigReturnCode.AIM_RC_AAF, tx));
		} else if ("CANCEL".equals(request.getOperation())) {
			binding.status = "cancelled";
			tx.outcome = "binding cancelled";
			response.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
		} else if (watcher) {
			boolean ended = tx.authKey != null || tx.outcome.startsWith("refused") || tx.outcome.startsWith("PEIG error");
			response.setStatusSp((ended ? PeigReturnCode.PEIG_RC_OK : PeigReturnCode.PEIG_RC_WFC).getValue());
			if (ended) {
				response.setReturnStatus(PeigReturnCode.PEIG_CC_OPEN_URL.getValue());
				response.setReturnUri(tx.returnUrl);
				response.setSY(PeigCoreMath.doUkpSign(concat(request.getBindingId(), (response.getReturnStatus() + tx.returnUrl).getBytes(CODING)),
						binding.aimKeys.getEncodedPrivateKey(), BINDING_PROFILE));
			}
		} else {
			byte[] newKey = random(16);
			response.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
			response.setEX(PeigCoreMath.doUkpEncryptMessage(newKey, proxy, BINDING_PROFILE));
			response.setDhpuk2(pubKey(binding.aimKeys.getEncodedPublicKey()));
			response.setSY(hmac(key, "BIND", request.getBindingId(), concat(binding.aimKeys.getEncodedPublicKey(), response.getEX())));
			boolean qr = binding.qr && binding.watcher == null;
			if (qr) {
				binding.watcher = proxy;
				binding.watcherKey = key;
			}
			response.setReturnStatus((qr ? PeigReturnCode.PEIG_CC_BACK_TO_QR : PeigReturnCode.PEIG_CC_CALL_PEIG_GUI).getValue());
			binding.key = newKey;
			binding.status = qr ? "bound, QR shown" : "bound";
			for (ModuleInfoType module : request.getModuleInfo()) {
				tx.received.add("binding module " + module.getModuleName() + " " + module.getModuleVersion() + " " + module.getModuleStatus() + "\n");
			}
		}
		return response;
	}

	private static byte[] hmac(byte[] key, String text, byte[] a, byte[] b) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		mac.update(text.getBytes(CODING));
		return mac.doFinal(concat(a, b));
	}

	/**
	 * A check of the PEIG's message failed.
	 */
	static final class Refused extends Exception {
		final PeigReturnCode status;

		Refused(PeigReturnCode status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void answer(Transaction tx, ADUCIDrequest request, ADUCIDresponse response) throws Exception {
		if (request.getErrorMessage() != null) {
			if (!tx.outcome.startsWith("refused")) {
				tx.outcome = "PEIG error " + request.getErrorMessage().getStatus();
			}
			response.setErrorMessage(error(PeigReturnCode.PEIG_RC_ERR, tx));
		} else if (request.getIi1R() != null && tx.op.equals("init") && request.getIi1R().getUidPeig() != null
				&& state.getProperty("user." + Hex.toHexString(request.getIi1R().getUidPeig())) != null) {
			// the PEIG has an identity here already: the AIM deletes it first, then the init goes on
			tx.deleteFirst = true;
			Ie1Type ie1 = new Ie1Type();
			ie1.setSpId(spid);
			response.setIe1(ie1);
		} else if (request.getIi1R() != null) {
			ii1r(tx, request.getIi1R(), response);
		} else if (request.getRi1R() != null) {
			tx.oldUid = request.getRi1R().getOldUid();
			ii1r(tx, request.getRi1R(), response);
		} else if (request.getIi2R() != null) {
			ii2r(tx, request.getIi2R().getStatusPeig(), request.getIi2R().getUid(), request.getIi2R().getUipk(),
					request.getIi2R().getSZ(), request.getIi2R().getAuthenticationVector(), response);
			decrypt(tx, request.getIi2R().getExtObject());
		} else if (request.getRi2R() != null) {
			ii2r(tx, request.getRi2R().getStatusPeig(), concat(request.getRi2R().getUidPeig(), tx.uidSp),
					request.getRi2R().getUipk(), request.getRi2R().getSZ(), request.getRi2R().getAuthenticationVector(), response);
		} else if (request.getIu1R() != null) {
			Iu1RType iu1r = request.getIu1R();
			if (PeigReturnCode.PEIG_RC_USP.getValue().equals(iu1r.getStatusPeig())) {
				// no identity here: the open becomes an init
				tx.outcome = "no identity, init offered";
				response.setIi1(ii1(tx, new Ii1Type()));
				return;
			}
			opened(tx, iu1r.getStatusPeig(), iu1r.getUid(), iu1r.getDhpuk1(), iu1r.getPeigCommit(), iu1r.getRs2());
			Iu2Type iu2 = new Iu2Type();
			iu2.setSpId(spid);
			Signed signed = sign(tx);
			iu2.setDhpuk2(pubKey(signed.dhHalf));
			iu2.setEX(signed.eX);
			iu2.setSchnorrE(signed.e);
			iu2.setSY(signed.y);
			response.setIu2(iu2);
		} else if (request.getIu2R() != null) {
			Iu2RType iu2r = request.getIu2R();
			proved(tx, iu2r.getStatusPeig(), iu2r.getUid(), iu2r.getSZ(), iu2r.getAuthenticationVector());
			if (iu2r.getUserProof() == null || !PeigCoreMath.doUkpVerify(concat(concat(tx.schnorrE, tx.uid), iu2r.getSZ()),
					iu2r.getUserProof(), tx.userKey, PROFILE)) {
				throw new Refused(PeigReturnCode.AIM_RC_AAF, "userProof does not verify");
			}
			tx.outcome = "authenticated";
			response.setAok(aok(tx));
		} else if (request.getIc1R() != null) {
			Ic1RType ic1r = request.getIc1R();
			opened(tx, ic1r.getStatusPeig(), ic1r.getUid(), ic1r.getDhpuk1(), ic1r.getPeigCommit(), ic1r.getRs2());
			tx.newCommit = ic1r.getNewPeigCommit();
			response.setIc2(ic2(tx));
		} else if (request.getRc1R() != null) {
			Rc1RType rc1r = request.getRc1R();
			opened(tx, rc1r.getStatusPeig(), rc1r.getUid(), rc1r.getDhpuk1(), rc1r.getPeigCommit(), rc1r.getRs2());
			tx.newCommit = rc1r.getNewPeigCommit();
			response.setIc2(ic2(tx));
		} else if (request.getIc2R() != null) {
			ic2r(tx, request.getIc2R(), response);
		} else if (request.getIc3R() != null) {
			if (!PeigCoreMath.areEqual(request.getIc3R().getSZ(), confirmation("PEIGiv", tx, "ic3r"))
					|| !PeigCoreMath.areEqual(request.getIc3R().getUid(), tx.newUid)) {
				throw new Refused(PeigReturnCode.AIM_RC_AAF, "ic3r does not confirm the change");
			}
			forget(tx.uid);
			state.setProperty("user." + Hex.toHexString(tx.newUid), Hex.toHexString(tx.newUserKey));
			state.setProperty("sp." + Hex.toHexString(tx.newUid), tx.newSpSecret.toString(16));
			tx.outcome = "identity changed, old uid " + Hex.toHexString(tx.uid);
			tx.uid = tx.newUid;
			response.setAok(aok(tx));
		} else if (request.getIe1R() != null) {
			Ie1RType ie1r = request.getIe1R();
			opened(tx, ie1r.getStatusPeig(), ie1r.getUid(), ie1r.getDhpuk1(), ie1r.getPeigCommit(), ie1r.getRs2());
			Ie2Type ie2 = new Ie2Type();
			ie2.setSpId(spid);
			Signed signed = sign(tx);
			ie2.setDhpuk2(pubKey(signed.dhHalf));
			ie2.setEX(signed.eX);
			ie2.setSchnorrE(signed.e);
			ie2.setSY(signed.y);
			if (tx.query.get("method") != null) {
				ie2.setExtObject(encrypt(tx, actionParameters(tx)));
			}
			response.setIe2(ie2);
		} else if (request.getIe2R() != null) {
			Ie2RType ie2r = request.getIe2R();
			proved(tx, ie2r.getStatusPeig(), ie2r.getUid(), ie2r.getSZ(), ie2r.getAuthenticationVector());
			forget(tx.uid);
			tx.outcome = "identity deleted";
			if (tx.deleteFirst) {
				tx.deleteFirst = false;
				response.setIi1(ii1(tx, new Ii1Type()));
				return;
			}
			response.setAok(aok(tx));
		} else if (request.getXu1R() != null) {
			Xu1RType xu1r = request.getXu1R();
			opened(tx, xu1r.getStatusPeig(), xu1r.getUid(), xu1r.getDhpuk1(), xu1r.getPeigCommit(), xu1r.getRs2());
			Xu2Type xu2 = new Xu2Type();
			xu2.setSpId(spid);
			Signed signed = sign(tx);
			xu2.setDhpuk2(pubKey(signed.dhHalf));
			xu2.setEX(signed.eX);
			xu2.setSchnorrE(signed.e);
			xu2.setSY(signed.y);
			xu2.setExtObject(encrypt(tx, actionParameters(tx)));
			if (tx.query.get("method").contains("MEETING_ROOM")) {
				for (byte[] icon : icons(tx)) {
					xu2.getExtObject().getObjectParameters().addAll(encrypt(tx, Map.of(
							PeigObjectParameter.POMP_R_CONFIRMATION_ICON.getValue(), new byte[][] { icon, null })).getObjectParameters());
				}
			}
			response.setXu2(xu2);
		} else if (request.getXu2R() != null) {
			Xu2RType xu2r = request.getXu2R();
			if (xu2r.getSZ() == null) {
				throw new Refused(PeigReturnCode.PEIG_RC_ERR, "refused by the PEIG: " + xu2r.getStatusPeig());
			}
			proved(tx, PeigReturnCode.PEIG_RC_OK.getValue(), xu2r.getUid(), xu2r.getSZ(), xu2r.getAuthenticationVector());
			tx.received.add("PEIG status: " + xu2r.getStatusPeig() + "\n");
			decrypt(tx, xu2r.getExtObject());
			tx.outcome = PeigReturnCode.PEIG_RC_OK.getValue().equals(xu2r.getStatusPeig()) ? "done" : "refused by the PEIG";
			if (tx.outcome.equals("done") && tx.query.get("method").contains("MEETING_ROOM")) {
				meetingRoom(tx);
			}
			response.setAok(aok(tx));
		} else if (request.getXuw() != null) {
			xuw(tx, request.getXuw(), response);
		} else if (request.getSx2() != null) {
			sx2(tx, request.getSx2(), response);
		} else if (request.getSx3() != null) {
			sx3(tx, request.getSx3(), response);
		} else if (request.getSxw() != null) {
			if (!PeigCoreMath.areEqual(request.getSxw().getSZ(), confirmation("PEIGiv", tx, "sxw"))) {
				throw new Refused(PeigReturnCode.AIM_RC_AAF, "sxw sZ does not confirm the session");
			}
			decrypt(tx, request.getSxw().getExtObject());
			tx.received.add("wait round, PEIG status " + request.getSxw().getStatusPeig() + "\n");
			SxwrType sxwr = new SxwrType();
			sxwr.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
			sxwr.setSY(confirmation("AIMiv", tx, "sxwr"));
			if (PeigObjectMethod.POM_PEIG_FIX_CODE.getValue().equals(text(tx, PeigObjectParameter.PO_PAR_ACTION))) {
				sxwr.setExtObject(encrypt(tx, fixCode(tx)));
			}
			response.setSxwr(sxwr);
		} else {
			first(tx, response);
		}
	}

	/* ------------------------------ secondary ------------------------------ */

	/**
	 * sx2: without an identity here (USSP) the AIM offers the direct init (ii1); otherwise it
	 * answers as to iu1r.
	 */
	private void sx2(Transaction tx, Sx2Type sx2, ADUCIDresponse response) throws Exception {
		if (PeigReturnCode.PEIG_RC_USSP.getValue().equals(sx2.getStatusPeig())) {
			tx.outcome = "no identity, init offered";
			response.setIi1(ii1(tx, new Ii1Type()));
			return;
		}
		opened(tx, sx2.getStatusPeig(), sx2.getUid(), sx2.getDhpuk1(), sx2.getPeigCommit(), sx2.getRs2());
		Signed signed = sign(tx);
		Sx2RType sx2r = new Sx2RType();
		sx2r.setSpId(spid);
		sx2r.setDhpuk2(pubKey(signed.dhHalf));
		sx2r.setEX(signed.eX);
		sx2r.setSchnorrE(signed.e);
		sx2r.setSY(signed.y);
		String redundant = state.getProperty("redundantHomeAim");
		if (redundant != null) {
			// a new redundant home AIM the user's PEIG is to take in ("spid url"), one event
			Map<String, byte[][]> announce = new LinkedHashMap<>();
			put(announce, PeigObjectParameter.PO_PAR_OBJECT_TYPE, EOPTypeName.EOP_TYPE_0_PEIG_MGMT.getValue());
			put(announce, PeigObjectParameter.PO_PAR_SYNC_OBJECT_TYPE, EOPTypeName.EOP_TYPE_0_PEIG_MGMT.getValue());
			put(announce, PeigObjectParameter.PO_PAR_ACTION, PeigObjectMethod.POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM.getValue());
			String[] event = state.getProperty("redundantHomeAim.event").split(" ");
			put(announce, PeigObjectParameter.POMP_SYNC_EVENT_ID, event[0]);
			put(announce, PeigObjectParameter.POMP_SYNC_LF_AIM_TIME_STAMP, event[1]);
			announce.put(PeigObjectParameter.POMP_SYNC_REDUNDANT_HOMEAIM_SPID.getValue(), new byte[][] {
					redundant.split(" ")[0].getBytes(CODING), redundant.split(" ")[1].getBytes(CODING) });
			sx2r.setExtObject(encrypt(tx, announce));
			tx.received.add("new redundant home AIM announced: " + redundant + "\n");
		}
		response.setSx2R(sx2r);
	}

	/**
	 * sx3: sZ proves the user key; the PEIG's action is carried out and answered in sx3r.
	 */
	private void sx3(Transaction tx, Sx3Type sx3, ADUCIDresponse response) throws Exception {
		proved(tx, sx3.getStatusPeig(), sx3.getUid(), sx3.getSZ(), sx3.getAuthenticationVector());
		decrypt(tx, sx3.getExtObject());
		if (tx.actions.contains(PeigObjectMethod.POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM_ACK.getValue())) {
			state.setProperty("redundant." + Hex.toHexString(tx.uid), "acknowledged " + state.getProperty("redundantHomeAim"));
		}
		// each record of the PEIG's action in turn, its parameters as tx.params; the first is answered
		Map<String, byte[][]> answer = null;
		List<String> outcomes = new ArrayList<>();
		for (Map<String, byte[]> record : tx.records.isEmpty() ? List.of(new HashMap<String, byte[]>()) : tx.records) {
			tx.params.clear();
			tx.params.putAll(record);
			Map<String, byte[][]> recordAnswer = secondaryAction(tx);
			answer = answer == null ? recordAnswer : answer;
			outcomes.add(tx.outcome);
		}
		tx.outcome = String.join("; ", outcomes);
		Sx3RType sx3r = new Sx3RType();
		sx3r.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
		sx3r.setExtObject(encrypt(tx, answer));
		sx3r.setSY(confirmation("AIMiv", tx, "sx3r"));
		response.setSx3R(sx3r);
	}

	/**
	 * A record of the PEIG's action in sx3 and this AIM's answer to it: links and replicas are kept
	 * and answered with the peig map, a removal drops the user, a home AIM answers the peig map of
	 * a target AIM, the remote AIMs it knows and the revocation state.
	 */
	private Map<String, byte[][]> secondaryAction(Transaction tx) throws Exception {
		Map<String, byte[][]> answer = new LinkedHashMap<>();
		byte[] action = tx.params.get(PeigObjectParameter.PO_PAR_ACTION.getValue());
		PeigObjectMethod method = action == null ? null : PeigObjectMethod.create(new String(action, CODING));
		String user = Hex.toHexString(tx.uid);
		String target = text(tx, PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID);
		tx.outcome = "done" + (method == null ? "" : ": " + method);
		put(answer, PeigObjectParameter.PO_PAR_OBJECT_TYPE, EOPTypeName.EOP_TYPE_0_PEIG_MGMT.getValue());
		PeigReturnCode status = PeigReturnCode.PEIG_RC_OK;
		if (method == PeigObjectMethod.POM_IDENTITY_LINK || method == PeigObjectMethod.POM_ONE_TIME_LINK
				|| method == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK) {
			String kind = method == PeigObjectMethod.POM_IDENTITY_LINK ? "identity link"
					: method == PeigObjectMethod.POM_ONE_TIME_LINK ? "one-time link" : "replica";
			String linkId = Hex.toHexString(random(8));
			String reference = method == PeigObjectMethod.POM_ONE_TIME_LINK ? Hex.toHexString(random(8)) : user;
			state.setProperty((kind.equals("replica") ? "replica." : "link.") + user + "." + target,
					(kind.equals("one-time link") ? "one-time " : "") + linkId);
			tx.outcome = kind + " to " + target + ", link id " + linkId;
			put(answer, PeigObjectParameter.PO_PAR_ACTION, PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP.getValue());
			put(answer, PeigObjectParameter.POMP_SYNC_PEIG_MAP_REFERENCE_AIM_SPID, spid);
			put(answer, PeigObjectParameter.POMP_SYNC_PEIG_MAP_IL_PID, linkId);
			put(answer, method == PeigObjectMethod.POM_ONE_TIME_LINK ? PeigObjectParameter.POMP_SYNC_USER_ONE_TIME_ID
					: PeigObjectParameter.POMP_SYNC_USER_REFERENCE_ID, reference);
			put(answer, PeigObjectParameter.POMP_SYNC_PEIG_MAP_SIGNATURE, signed(target + linkId + reference));
		} else if (method == PeigObjectMethod.POM_DELETE_IDENTITY_LINK) {
			status = state.remove("link." + user + "." + target) != null ? PeigReturnCode.PEIG_RC_OK : PeigReturnCode.PEIG_RC_NTD;
			tx.outcome = status == PeigReturnCode.PEIG_RC_OK ? "identity link to " + target + " deleted" : "no identity link to " + target;
			put(answer, PeigObjectParameter.PO_PAR_ACTION, PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP.getValue());
			put(answer, PeigObjectParameter.POMP_SYNC_PEIG_MAP_REFERENCE_AIM_SPID, spid);
		} else if (method == PeigObjectMethod.POM_EXECUTE_AIM_REMOVE || method == PeigObjectMethod.POM_EXECUTE_AIM_REPLICA_REMOVE) {
			String removed = text(tx, PeigObjectParameter.POMP_SYNC_REMOVED_AIM_ID);
			if (spid.equals(removed)) {
				String prefix = method == PeigObjectMethod.POM_EXECUTE_AIM_REMOVE ? "" : "replica.";
				state.stringPropertyNames().stream().filter(name -> name.startsWith(prefix) && name.contains(user))
						.forEach(state::remove);
				tx.outcome = (prefix.isEmpty() ? "identity" : "replica") + " removed by the PEIG";
			} else {
				status = PeigReturnCode.PEIG_RC_NTD;
			}
		} else if (method == PeigObjectMethod.POM_SYNCHRONIZE_GET_PEIG_MAP) {
			String pid = Hex.toHexString(random(8));
			state.setProperty("map." + user + "." + target, pid);
			tx.outcome = "peig map for " + target + ", peig id " + pid;
			put(answer, PeigObjectParameter.POMP_SYNC_PEIG_MAP_PEIG_ID, pid);
			put(answer, PeigObjectParameter.POMP_SYNC_PEIG_MAP_SIGNATURE, signed(target + pid));
		} else if (method == PeigObjectMethod.POM_SYNCHRONIZE_REMOTE_AIM_LIST) {
			String remote = text(tx, PeigObjectParameter.POMP_REMOTE_AIM);
			for (String pair : state.getProperty("replicaAims", "").split(";")) {
				if (pair.startsWith(remote + " ")) {
					answer.put(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM.getValue(),
							new byte[][] { remote.getBytes(CODING), pair.substring(remote.length() + 1).getBytes(CODING) });
				}
			}
			tx.outcome = "remote AIM list for " + remote;
		} else if (method == PeigObjectMethod.EOM_PEIG_LOCAL_LINK_2) {
			status = localLink(tx);
		} else if (method == PeigObjectMethod.POM_SYNCHRONIZE_NEW_LF || method == PeigObjectMethod.POM_SYNCHRONIZE_CHANGED_LF
				|| method == PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_VARIABLES) {
			// the replica of the PEIG's data, kept for the user's PEIGs; this AIM can't open it
			boolean isLf = method != PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_VARIABLES;
			String name = isLf ? "lf." + text(tx, PeigObjectParameter.POMP_VERIFY_LF_ID)
					: "variable." + text(tx, PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_NAME);
			byte[] value = tx.params.get((isLf ? PeigObjectParameter.POMP_VERIFY_LF_VALUE
					: PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_ENCRYPTED_VALUE).getValue());
			state.setProperty("replica." + user + "." + name, method + " " + (isLf ? text(tx, PeigObjectParameter.POMP_SYNC_LF_TYPE) + " " : "")
					+ (value == null ? 0 : value.length) + " bytes");
			if (isLf && value != null) {
				state.setProperty("replicadata." + user + "." + name, String.join(" ", method.getValue(), text(tx, PeigObjectParameter.POMP_SYNC_LF_TYPE),
						text(tx, PeigObjectParameter.POMP_SYNC_LF_TECHNOLOGY), text(tx, PeigObjectParameter.PO_PAR_PEIG_USED_SECRET_ID), Hex.toHexString(value)));
			}
			tx.outcome = "replica of " + name + " kept";
		} else if (method == PeigObjectMethod.POM_VERIFY_REVOCATION) {
			status = state.getProperty("revoked." + target) != null ? PeigReturnCode.PEIG_RC_PIR : PeigReturnCode.PEIG_RC_OK;
			tx.outcome = "revocation of " + target + ": " + status;
		}
		put(answer, PeigObjectParameter.POMP_R_STATUS, status.getValue());
		return answer;
	}

	/**
	 * The second PEIG of a local link proves the primary's secret K (local parameter
	 * LocalLinkSecret): its identity is linked to the primary's, whose wait loop then ends.
	 */
	private PeigReturnCode localLink(Transaction tx) throws Exception {
		byte[] secret = tx.localParameters.get("LocalLinkSecret");
		for (Transaction primary : transactions.values()) {
			if (secret != null && primary.linkSecret != null && primary.linkedUser == null
					&& PeigCoreMath.areEqual(primary.linkSecret, Base64.getDecoder().decode(new String(secret, CODING)))) {
				primary.linkedUser = Hex.toHexString(tx.uid);
				state.setProperty("locallink." + primary.linkedUser, Hex.toHexString(primary.uid));
				tx.outcome = "second PEIG of a local link to user " + Hex.toHexString(primary.uid);
				return PeigReturnCode.PEIG_RC_OK;
			}
		}
		tx.outcome = "local link refused: unknown secret";
		return PeigReturnCode.AIM_RC_AAF;
	}

	/**
	 * The fixed code's answer in sxwr: the return page of this exchange and the local parameters
	 * the PEIG read from the code.
	 */
	private static Map<String, byte[][]> fixCode(Transaction tx) throws Exception {
		Map<String, byte[][]> answer = new LinkedHashMap<>();
		put(answer, PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK.getValue());
		put(answer, PeigObjectParameter.POMP_R_RETURN_URI, tx.returnUrl.replace("/AIM/status", "/AIM/return?op=fixcode"));
		for (Map.Entry<String, byte[]> parameter : tx.localParameters.entrySet()) {
			answer.put(PeigObjectParameter.PO_PAR_LOCAL_PARAMETER.getValue(), new byte[][] { parameter.getKey().getBytes(CODING), parameter.getValue() });
		}
		tx.outcome = "fixed code read, " + tx.localParameters.keySet();
		return answer;
	}

	private static String text(Transaction tx, PeigObjectParameter parameter) throws Exception {
		byte[] value = tx.params.get(parameter.getValue());
		return value == null ? "-" : new String(value, CODING);
	}

	private static void put(Map<String, byte[][]> answer, PeigObjectParameter parameter, String value) throws Exception {
		answer.put(parameter.getValue(), new byte[][] { value.getBytes(CODING), null });
	}

	/** An identity that is gone: its user key, HW-check reference and SP key. */
	private void forget(byte[] uid) {
		state.remove("user." + Hex.toHexString(uid));
		state.remove("hw." + Hex.toHexString(uid));
		state.remove("sp." + Hex.toHexString(uid));
	}

	private String signed(String text) throws Exception {
		return Hex.toHexString(PeigCoreMath.doUkpSign(text.getBytes(CODING), unsigned(spSecret), PROFILE));
	}

	/**
	 * The first answer: the command of the operation the GET opened.
	 */
	private void first(Transaction tx, ADUCIDresponse response) throws Exception {
		switch (tx.op) {
		case "init":
			response.setIi1(ii1(tx, new Ii1Type()));
			break;
		case "reinit":
			response.setRi1((Ri1Type) ii1(tx, new Ri1Type()));
			break;
		case "open":
			Iu1Type iu1 = new Iu1Type();
			iu1.setSpId(spid);
			response.setIu1(iu1);
			break;
		case "change":
			Ic1Type ic1 = new Ic1Type();
			ic1.setSParn(sPar(tx));
			ic1.setSpId(spid);
			response.setIc1(ic1);
			break;
		case "rechange":
			Rc1Type rc1 = new Rc1Type();
			rc1.setSParn(sPar(tx));
			rc1.setSpId(spid);
			response.setRc1(rc1);
			break;
		case "delete":
			Ie1Type ie1 = new Ie1Type();
			ie1.setSpId(spid);
			response.setIe1(ie1);
			break;
		default:
			Xu1Type xu1 = new Xu1Type();
			xu1.setSpId(spid);
			xu1.setExMethod(PeigObjectMethod.valueOf(tx.query.get("method")).getValue());
			xu1.setExtObjectName(tx.query.get("name"));
			response.setXu1(xu1);
		}
	}

	/**
	 * The security parameters of the GET: validityTime, orangeTime (seconds), homeAimMode and
	 * homeAimGuiUrl where given.
	 */
	private static SecurityParametersType sPar(Transaction tx) {
		SecurityParametersType sPar = new SecurityParametersType();
		sPar.setVersion(SPAR_VERSION);
		sPar.setValidityTime(tx.query.get("validityTime"));
		sPar.setOrangeTime(tx.query.get("orangeTime"));
		sPar.setHomeAimMode(tx.query.get("homeAimMode"));
		sPar.setHomeAimGuiUrl(tx.query.get("homeAimGuiUrl"));
		return sPar;
	}

	/* ------------------------------ init ------------------------------ */

	private Ii1Type ii1(Transaction tx, Ii1Type ii1) throws Exception {
		ii1.setSPar(sPar(tx));
		ii1.setSpId(spid);
		tx.uidSp = random(PeigCoreConstants.PEIG_DEFAULT_IDENTIFICATOR_LENGTH / 2);
		tx.spSecret = spSecret;
		ii1.setUidSp(tx.uidSp);
		ii1.setSppuk(pubKey(spKey));
		ii1.setEsppuk(PeigCoreMath.doUkpSign(concat(spKey, tx.uidSp), unsigned(spSecret), PROFILE));
		ii1.setDisplayNameSp("Stand-in AIM " + spid);
		ii1.setHomeUrl("http://" + tx.returnUrl.split("/")[2] + "/AIM/start");
		return ii1;
	}

	/**
	 * ii1r and ri1r: the user key must be the one under euipk; the AIM answers ii2 (ri2).
	 */
	private void ii1r(Transaction tx, Ii1RType ii1r, ADUCIDresponse response) throws Exception {
		statusOk(ii1r.getStatusPeig());
		byte[] userKey = keyOf(ii1r.getUipk());
		if (!PeigCoreMath.areEqual(PeigCoreMath.doUkpDecryptMessage(ii1r.getEuipk(), unsigned(spSecret), PROFILE), userKey)) {
			throw new Refused(PeigReturnCode.AIM_RC_AAF, "euipk is not the user key");
		}
		tx.uid = concat(ii1r.getUidPeig(), tx.uidSp);
		tx.userKey = userKey;
		tx.dhHalf = keyOf(ii1r.getDhpuk1());
		tx.commit = keyOf(ii1r.getDhpuk2());
		tx.rs2 = ii1r.getRs2();
		Signed signed = sign(tx);
		if (tx.op.equals("reinit")) {
			Ri2Type ri2 = new Ri2Type();
			ri2.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
			ri2.setSpId(spid);
			ri2.setUidSp(tx.uidSp);
			ri2.setSppuk(pubKey(spKey));
			ri2.setDhpuk2(pubKey(signed.dhHalf));
			ri2.setEX(signed.eX);
			ri2.setSchnorrE(signed.e);
			ri2.setSY(signed.y);
			response.setRi2(ri2);
			return;
		}
		Ii2Type ii2 = new Ii2Type();
		ii2.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
		ii2.setSpId(spid);
		ii2.setUidSp(tx.uidSp);
		ii2.setSppuk(pubKey(spKey));
		ii2.setDhpuk2(pubKey(signed.dhHalf));
		ii2.setEX(signed.eX);
		ii2.setSchnorrE(signed.e);
		ii2.setSY(signed.y);
		response.setIi2(ii2);
	}

	/**
	 * ii2r and ri2r: the identity is stored (a re-init drops the old uid) and the AIM answers
	 * ii3 (ri3).
	 */
	private void ii2r(Transaction tx, String status, byte[] uid, PubKeyType uipk, byte[] sZ,
			List<AuthenticationVectorType> vector, ADUCIDresponse response) throws Exception {
		statusOk(status);
		if (!PeigCoreMath.areEqual(uid, tx.uid) || !PeigCoreMath.areEqual(keyOf(uipk), tx.userKey)) {
			throw new Refused(PeigReturnCode.AIM_RC_AAF, "uid or key differ from ii1r");
		}
		checkProof(tx, sZ);
		readVector(tx, vector);
		bound(tx);
		if (tx.oldUid != null) {
			forget(tx.oldUid);
		}
		state.setProperty("user." + Hex.toHexString(tx.uid), Hex.toHexString(tx.userKey));
		state.setProperty("hw." + Hex.toHexString(tx.uid), Hex.toHexString(hash(HW_CHECK_INIT, tx.sessionKey)));
		tx.authKey = authKey(tx);
		Ii3Type ii3 = tx.op.equals("reinit") ? new Ri3Type() : new Ii3Type();
		tx.outcome = tx.oldUid == null ? "identity created" : "identity re-initialised, old uid " + Hex.toHexString(tx.oldUid);
		ii3.setReturnStatus(PeigReturnCode.PEIG_CC_OPEN_URL.getValue());
		ii3.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
		ii3.setSpId(spid);
		ii3.setSY(confirmation("AIMiv", tx, "aok"));
		ii3.setPeigReturnName(tx.returnUrl);
		Map<String, byte[][]> parameters = queryParameters(tx);
		if (!parameters.isEmpty()) {
			ii3.setExtObject(encrypt(tx, parameters));
			offLine.profile(tx.uid, tx.query);
		}
		if (ii3 instanceof Ri3Type) {
			response.setRi3((Ri3Type) ii3);
		} else {
			response.setIi3(ii3);
		}
	}

	/* ------------------------------ open, change, delete ------------------------------ */

	/**
	 * The PEIG opened an exchange for a known user: its uid, DH half, commitment and rs2.
	 */
	private void opened(Transaction tx, String status, byte[] uid, PubKeyType dhpuk1, byte[] commit, byte[] rs2)
			throws Exception {
		statusOk(status);
		String userKey = uid == null ? null : state.getProperty("user." + Hex.toHexString(uid));
		if (userKey == null) {
			throw new Refused(PeigReturnCode.AIM_RC_UU, "unknown user");
		}
		tx.uid = uid;
		tx.userKey = Hex.decode(userKey);
		String userSp = state.getProperty("sp." + Hex.toHexString(uid));
		tx.spSecret = userSp == null ? spSecret : new BigInteger(userSp, 16);
		tx.dhHalf = keyOf(dhpuk1);
		tx.commit = commit;
		tx.rs2 = rs2;
	}

	/**
	 * The PEIG's second message: same uid, sZ proves the user key, auth vector opens; the auth key
	 * is derived.
	 */
	private void proved(Transaction tx, String status, byte[] uid, byte[] sZ, List<AuthenticationVectorType> vector)
			throws Exception {
		statusOk(status);
		if (!PeigCoreMath.areEqual(uid, tx.uid)) {
			throw new Refused(PeigReturnCode.AIM_RC_AAF, "uid differs from the first message");
		}
		checkProof(tx, sZ);
		readVector(tx, vector);
		bound(tx);
		tx.authKey = authKey(tx);
	}

	/**
	 * A bound transaction needs the binding key in the PEIG's vector.
	 */
	private static void bound(Transaction tx) throws Refused {
		if (tx.binding != null && !"confirmed".equals(tx.binding.status)) {
			if (!tx.binding.status.startsWith("refused")) {
				tx.binding.status = "not confirmed by the PEIG";
			}
			throw new Refused(PeigReturnCode.AIM_RC_AAF, "binding not confirmed");
		}
	}

	/**
	 * The change: a new SP key s' and UID half for the user, signed by the current key (signItem)
	 * and by itself (esppukn); the exchange signed with s as in open, and R' signed with s':
	 * e' = H(k' * R' || "bynewkeyY" || C || eX), y' = k' + e' * s'.
	 */
	private Ic2Type ic2(Transaction tx) throws Exception {
		PeigCoreSchnorrKeyPair newSp = PeigCoreMath.genKeyPair(PROFILE);
		tx.newSpSecret = newSp.getSk();
		byte[] newSpKey = encode(newSp.getPk());
		tx.newUidSp = random(PeigCoreConstants.PEIG_DEFAULT_IDENTIFICATOR_LENGTH / 2);
		Signed signed = sign(tx);
		Ic2Type ic2 = new Ic2Type();
		ic2.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
		ic2.setSpId(spid);
		ic2.setUidSpn(tx.newUidSp);
		ic2.setSppukn(pubKey(newSpKey));
		ic2.setEsppukn(PeigCoreMath.doUkpSign(concat(newSpKey, tx.newUidSp), unsigned(tx.newSpSecret), PROFILE));
		ic2.setSignItem(PeigCoreMath.doUkpSign(concat(newSpKey, tx.newUidSp), unsigned(tx.spSecret), PROFILE));
		ic2.setDisplayNameSp("Stand-in AIM " + spid);
		ic2.setHomeUrl("http://" + tx.returnUrl.split("/")[2] + "/AIM/start");
		ic2.setDhpuk2(pubKey(signed.dhHalf));
		ic2.setEX(signed.eX);
		ic2.setSchnorrE(signed.e);
		ic2.setSY(signed.y);
		PeigCoreSchnorrKeyPair nonce = PeigCoreMath.genKeyPair(PROFILE);
		BigInteger e = scalar(hash(PeigCoreMath.ecAgreement(tx.newCommit, nonce.getSk(), PROFILE),
				"bynewkeyY".getBytes(CODING), signed.dhHalf, signed.eX));
		tx.newSchnorrE = unsigned(e);
		ic2.setNewSchnorrE(tx.newSchnorrE);
		ic2.setNewSY(unsigned(nonce.getSk().add(e.multiply(tx.newSpSecret)).mod(CURVE.getN())));
		return ic2;
	}

	/**
	 * The new identity: X' under euipkn, signed by the current user key (signItem), sZ for X and
	 * newSZ = r' + H("bynewkeyZ" || e' || uid') * x' for X'.
	 */
	private void ic2r(Transaction tx, Ic2RType ic2r, ADUCIDresponse response) throws Exception {
		proved(tx, ic2r.getStatusPeig(), ic2r.getUid(), ic2r.getSZ(), ic2r.getAuthenticationVector());
		tx.newUserKey = keyOf(ic2r.getUipkn());
		tx.newUid = concat(ic2r.getUidPeign(), tx.newUidSp);
		if (!PeigCoreMath.areEqual(PeigCoreMath.doUkpDecryptMessage(ic2r.getEuipkn(), unsigned(tx.newSpSecret), PROFILE),
				tx.newUserKey)
				|| !PeigCoreMath.doUkpVerify(concat(tx.newUserKey, tx.newUid), ic2r.getSignItem(), tx.userKey, PROFILE)
				|| !isProof(tx.newCommit, tx.newUserKey, hash("bynewkeyZ".getBytes(CODING), tx.newSchnorrE, tx.newUid),
						ic2r.getNewSZ())) {
			throw new Refused(PeigReturnCode.AIM_RC_AAF, "the new identity is not proved");
		}
		Ic3Type ic3 = new Ic3Type();
		ic3.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
		ic3.setSpId(spid);
		ic3.setSY(confirmation("AIMiv", tx, "ic3"));
		response.setIc3(ic3);
	}

	/**
	 * The closing aok; a HW-check reference the PEIG upgraded is taken over and confirmed with the
	 * software version.
	 */
	private AokType aok(Transaction tx) throws Exception {
		AokType aok = new AokType();
		aok.setReturnStatus(PeigReturnCode.PEIG_CC_OPEN_URL.getValue());
		aok.setPeigReturnName(tx.returnUrl);
		aok.setSY(confirmation("AIMiv", tx, "aok"));
		Map<String, byte[][]> confirmation = new LinkedHashMap<>();
		if (tx.hwUpgrade != null) {
			state.setProperty("hw." + Hex.toHexString(tx.uid), Hex.toHexString(tx.hwUpgrade));
			confirmation.put(PeigObjectParameter.POMP_AIM_SW_VERSION_UPGRADE_CONFIRMATION.getValue(),
					new byte[][] { String.valueOf(PeigCoreConstants.PEIG_CURRENT_VERSION).getBytes(CODING), null });
			confirmation.put(PeigObjectParameter.POMP_AIM_HW_CHECK_REFERENCE_UPGRADE_CONFIRMATION.getValue(),
					new byte[][] { "true".getBytes(CODING), null });
		}
		if (tx.room != null && tx.room.partner == tx) {
			confirmation.put(PeigObjectParameter.POMP_R_CONFIRMATION_ICON.getValue(), new byte[][] { tx.room.icon, null });
		}
		if (!confirmation.isEmpty()) {
			aok.setExtObject(encrypt(tx, confirmation));
		}
		return aok;
	}

	/* ------------------------------ exuse ------------------------------ */

	/**
	 * The wait loop: answered with statusSp PEIG_RC_WFC until the rounds asked for
	 * (waitRounds, default 1) are done, then PEIG_RC_OK.
	 */
	private void xuw(Transaction tx, XuwType xuw, ADUCIDresponse response) throws Exception {
		if (!PeigCoreMath.areEqual(xuw.getSZ(), confirmation("PEIGiv", tx, "xuw"))) {
			throw new Refused(PeigReturnCode.AIM_RC_AAF, "xuw sZ does not confirm the session");
		}
		decrypt(tx, xuw.getExtObject());
		readVector(tx, xuw.getAuthenticationVector());
		tx.waitRounds++;
		boolean done = tx.waitRounds >= Integer.parseInt(tx.query.getOrDefault("waitRounds", "1"));
		XuwrType xuwr = new XuwrType();
		xuwr.setStatusSp(PeigReturnCode.PEIG_RC_OK.getValue());
		xuwr.setSY(confirmation("AIMiv", tx, "xuwr"));
		if (tx.room != null) {
			xuwr.setExtObject(encrypt(tx, roomWait(tx, xuw.getStatusPeig())));
		} else if (tx.linkSecret != null) {
			// a local link waits for the second PEIG, at most 60 rounds; a PEIG that cancelled it
			// (its status other than OK) ends it, and its secret links no one any more
			PeigReturnCode link = tx.linkedUser != null ? PeigReturnCode.PEIG_RC_OK
					: !PeigReturnCode.PEIG_RC_OK.getValue().equals(xuw.getStatusPeig()) ? PeigReturnCode.PEIG_RC_NAU
					: tx.waitRounds < 60 ? PeigReturnCode.PEIG_RC_WFC : PeigReturnCode.AIM_RC_PTO;
			if (link == PeigReturnCode.PEIG_RC_NAU) {
				tx.linkSecret = null;
			}
			Map<String, byte[][]> status = new LinkedHashMap<>();
			put(status, PeigObjectParameter.POMP_R_STATUS, link.getValue());
			xuwr.setExtObject(encrypt(tx, status));
			tx.outcome = link == PeigReturnCode.PEIG_RC_OK ? "local link to user " + tx.linkedUser
					: link == PeigReturnCode.PEIG_RC_NAU ? "local link cancelled by the PEIG"
					: link == PeigReturnCode.PEIG_RC_WFC ? "local link waits for the second PEIG" : "local link timed out";
		} else {
			tx.received.add("wait round " + tx.waitRounds + ", PEIG status " + xuw.getStatusPeig() + "\n");
			if (!done) {
				xuwr.setStatusSp(PeigReturnCode.PEIG_RC_WFC.getValue());
			} else if (tx.query.containsKey("POMP_USE_PERSONAL_FACTOR") || tx.query.containsKey("POMP_USE_COMFORT_FACTOR")) {
				// no factor compared here: the PEIG's own status of the factor (LLF while locked, NAU
				// cancelled), ULF when it claims none
				byte[] peigLf = tx.params.get(PeigObjectParameter.PO_PROF_LF_STATUS.getValue());
				PeigReturnCode peig = peigLf == null ? PeigReturnCode.PEIG_RC_OK : PeigReturnCode.create(new String(peigLf, CODING));
				PeigReturnCode lf = tx.lfStatus != null ? tx.lfStatus : peig != PeigReturnCode.PEIG_RC_OK ? peig : PeigReturnCode.PEIG_RC_ULF;
				Map<String, byte[][]> status = new LinkedHashMap<>();
				status.put(PeigObjectParameter.PO_PROF_LF_STATUS.getValue(), new byte[][] { lf.getValue().getBytes(CODING), tx.lfKind.getBytes(CODING) });
				xuwr.setExtObject(encrypt(tx, status));
				tx.outcome = lf == PeigReturnCode.PEIG_RC_OK ? "local factor verified" : "local factor refused: " + lf;
			}
		}
		response.setXuwr(xuwr);
	}

	/**
	 * The meeting room of the id the PEIG sent: a creator opens it, a partner enters it and gets
	 * the confirmation icon.
	 */
	private void meetingRoom(Transaction tx) throws Exception {
		String id = Hex.toHexString(tx.params.get(PeigObjectParameter.POMP_MEETING_ROOM_ID.getValue()));
		synchronized (rooms) {
			Room room = rooms.get(id);
			if (PeigObjectMethod.POM_CREATE_MEETING_ROOM_BY_STORY.name().equals(tx.query.get("method"))) {
				if (room != null && (room.state.equals("open") || room.state.equals("entered"))) {
					throw new Refused(PeigReturnCode.AIM_RC_DMR, "meeting room " + id + " is open already");
				}
				tx.room = new Room(tx);
				rooms.put(id, tx.room);
				tx.outcome = "meeting room " + id + " open";
				return;
			}
			if (room == null) {
				throw new Refused(PeigReturnCode.AIM_RC_UMR, "unknown meeting room " + id);
			}
			if (!room.state.equals("open")) {
				throw new Refused(PeigReturnCode.AIM_RC_CMR, "meeting room " + id + " is " + room.state);
			}
			List<byte[]> icons = icons(tx);
			room.icon = icons.get(RANDOM.nextInt(icons.size()));
			room.partner = tx;
			room.state = "entered";
			room.enteredRound = room.creator.waitRounds;
			tx.room = room;
			tx.outcome = "entered meeting room " + id + " of user " + Hex.toHexString(room.creator.uid);
		}
	}

	/**
	 * A wait round of a meeting room: the partner's first xuw confirms or refuses; the creator
	 * waits for it (WFC, with the confirmation icon once the partner entered) or times out.
	 */
	private Map<String, byte[][]> roomWait(Transaction tx, String peigStatus) throws Exception {
		Room room = tx.room;
		int limit = Integer.parseInt(tx.query.getOrDefault("waitRounds", "60"));
		Map<String, byte[][]> answer = new LinkedHashMap<>();
		PeigReturnCode status;
		synchronized (rooms) {
			if (tx == room.partner) {
				if (!room.state.equals("entered")) {
					throw new Refused(PeigReturnCode.AIM_RC_CMR, "meeting room " + room.state + " before the confirmation");
				}
				room.state = PeigReturnCode.PEIG_RC_OK.getValue().equals(peigStatus) ? "met" : "refused";
			} else if (!PeigReturnCode.PEIG_RC_OK.getValue().equals(peigStatus) && !room.state.equals("met")) {
				room.state = "left";
			} else if (room.state.equals("open") && tx.waitRounds >= limit) {
				room.state = "closed";
				throw new Refused(PeigReturnCode.AIM_RC_MET, "nobody entered the meeting room");
			} else if (room.state.equals("entered") && tx.waitRounds - room.enteredRound >= limit) {
				room.state = "closed";
				throw new Refused(PeigReturnCode.AIM_RC_MCT, "the partner did not confirm");
			} else if (room.state.equals("entered")) {
				answer.put(PeigObjectParameter.POMP_R_CONFIRMATION_ICON.getValue(), new byte[][] { room.icon, null });
			}
			status = room.state.equals("met") ? PeigReturnCode.PEIG_RC_OK
					: room.state.matches("refused|left") ? PeigReturnCode.PEIG_RC_NAU : PeigReturnCode.PEIG_RC_WFC;
		}
		Transaction other = tx == room.partner ? room.creator : room.partner;
		tx.outcome = status == PeigReturnCode.PEIG_RC_OK ? "met user " + Hex.toHexString(other.uid)
				: status == PeigReturnCode.PEIG_RC_NAU ? "meeting " + room.state + (room.state.equals("left") ? " by its creator" : " by the partner")
				: "meeting room waits for the partner";
		put(answer, PeigObjectParameter.POMP_R_STATUS, status.getValue());
		return answer;
	}

	/**
	 * The icons of the meeting rooms (query icons, default 12): a white polygon of 3 to 7 corners
	 * on a colour of its own.
	 */
	private static List<byte[]> icons(Transaction tx) throws Exception {
		int count = Integer.parseInt(tx.query.getOrDefault("icons", "12"));
		List<byte[]> icons = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			java.awt.Polygon polygon = new java.awt.Polygon();
			for (int corner = 0; corner < 3 + i % 5; corner++) {
				double angle = 2 * Math.PI * corner / (3 + i % 5);
				polygon.addPoint(32 + (int) (22 * Math.sin(angle)), 32 - (int) (22 * Math.cos(angle)));
			}
			// pixel by pixel: no graphics environment (display) is needed
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					image.setRGB(x, y, polygon.contains(x, y) ? 0xffffff : java.awt.Color.HSBtoRGB((float) i / count, 0.7f, 0.8f));
				}
			}
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", png);
			icons.add(png.toByteArray());
		}
		return icons;
	}

	/**
	 * The action of the exuse GET: object type, name, method and every query parameter named after a
	 * PeigObjectParameter; a decrypt gets the plaintext under the object's public key.
	 */
	private Map<String, byte[][]> actionParameters(Transaction tx) throws Exception {
		Map<String, byte[][]> parameters = new LinkedHashMap<>();
		parameters.put(PeigObjectParameter.PO_PAR_OBJECT_TYPE.getValue(),
				new byte[][] { EOPTypeName.valueOf(tx.query.getOrDefault("type", "EOP_TYPE_1_CRYPTO")).getValue().getBytes(CODING), null });
		if (tx.query.get("name") != null) {
			parameters.put(PeigObjectParameter.PO_PAR_OBJECT_NAME.getValue(), new byte[][] { tx.query.get("name").getBytes(CODING), null });
		}
		parameters.put(PeigObjectParameter.PO_PAR_ACTION.getValue(),
				new byte[][] { PeigObjectMethod.valueOf(tx.query.get("method")).getValue().getBytes(CODING), null });
		parameters.putAll(queryParameters(tx));
		if (tx.query.get("method").contains("MEETING_ROOM") && !tx.query.containsKey("POMP_MEETING_ROOM_NAME")) {
			if (state.getProperty("room.salt") == null) {
				state.setProperty("room.salt", Hex.toHexString(random(16)));
			}
			put(parameters, PeigObjectParameter.POMP_MEETING_ROOM_NAME, state.getProperty("room.salt"));
		}
		if ("yes".equals(tx.query.get("replica"))) {
			replica(tx, parameters);
		}
		if (EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL.name().equals(tx.query.get("type"))) {
			browserControl(tx, parameters);
		}
		String keys = state.getProperty("crypto." + Hex.toHexString(tx.uid) + "." + tx.query.get("name"));
		if (tx.query.get("plaintext") != null && keys != null) {
			String[] pair = keys.split(":");
			PeigCoreSecurityProfile rsa = new PeigCoreSecurityProfile();
			byte[] encrypted = PeigCoreMath.doUkpEncryptMessage(tx.query.get("plaintext").getBytes(CODING), Hex.decode(pair[0]), rsa);
			parameters.put(PeigObjectParameter.POMP_SYNC_CRYPTO_KEYS.getValue(), new byte[][] { encrypted, Hex.decode(pair[1]) });
		}
		return parameters;
	}

	/**
	 * The factors this AIM keeps for the user (replica=yes) go back as further records (NAME@@@n),
	 * each a new event of this AIM.
	 */
	private void replica(Transaction tx, Map<String, byte[][]> parameters) throws Exception {
		String prefix = "replicadata." + Hex.toHexString(tx.uid) + ".lf.";
		int n = 0;
		for (String name : state.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				String[] kept = state.getProperty(name).split(" ");
				String at = "@@@" + (++n);
				for (String[] item : new String[][] { { PeigObjectParameter.PO_PAR_OBJECT_TYPE.getValue(), EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO.getValue() },
						{ PeigObjectParameter.PO_PAR_SYNC_OBJECT_TYPE.getValue(), EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO.getValue() },
						{ PeigObjectParameter.PO_PAR_ACTION.getValue(), kept[0] }, { PeigObjectParameter.POMP_SYNC_EVENT_ID.getValue(), Hex.toHexString(random(16)) },
						{ PeigObjectParameter.POMP_SYNC_LF_AIM_TIME_STAMP.getValue(), String.valueOf(System.currentTimeMillis()) },
						{ PeigObjectParameter.POMP_PEIG_VERSION.getValue(), PeigCoreConstants.LOCAL_FACTOR_CURRENT_VERSION_NAME },
						{ PeigObjectParameter.POMP_VERIFY_LF_ID.getValue(), name.substring(prefix.length()) }, { PeigObjectParameter.POMP_SYNC_LF_TYPE.getValue(), kept[1] },
						{ PeigObjectParameter.POMP_SYNC_LF_TECHNOLOGY.getValue(), kept[2] }, { PeigObjectParameter.PO_PAR_PEIG_USED_SECRET_ID.getValue(), kept[3] } }) {
					parameters.put(item[0] + at, new byte[][] { item[1].getBytes(CODING), null });
				}
				parameters.put(PeigObjectParameter.POMP_VERIFY_LF_VALUE.getValue() + at, new byte[][] { Hex.decode(kept[4]), null });
			}
		}
	}

	/**
	 * The query parameters named after a PeigObjectParameter, as action parameters.
	 */
	private static Map<String, byte[][]> queryParameters(Transaction tx) throws Exception {
		Map<String, byte[][]> parameters = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : tx.query.entrySet()) {
			try {
				String[] value = entry.getValue().split("\\|", 2);
				parameters.put(PeigObjectParameter.valueOf(entry.getKey()).getValue(),
						new byte[][] { value[0].getBytes(CODING), value.length > 1 ? value[1].getBytes(CODING) : null });
			} catch (IllegalArgumentException e) {
				// not an action parameter
			}
		}
		return parameters;
	}

	/**
	 * A browser-control object (type 3). Its init gets the local key size (PO_PROF_LOCAL_KEY_SIZE,
	 * default 128 bits) and a public key of this AIM (PO_PAR_BROWSER_PUBLIC_KEY, RSA; the private
	 * half kept as browser.&lt;uid&gt;.&lt;object&gt;) under which the PEIG keeps the keys of
	 * variables protected by the AIM. POM_SYNCHRONIZE_BROWSER_CONTROL sends the control of the
	 * login page /AIM/login/&lt;variable&gt;: a serialized ServerCommand of type BROWSER named and
	 * shown as the variable, whose LOGIN method fills the form's {user} and {password}.
	 * POM_WRITE_BROWSER_VARIABLES sends that variable in clear, its value the serialized ServerVars
	 * of the query's user and password, protected at the query's level (default NoAimProtection).
	 * Both are synchronization events: an event id and this AIM's time.
	 */
	private void browserControl(Transaction tx, Map<String, byte[][]> parameters) throws Exception {
		PeigObjectMethod method = PeigObjectMethod.valueOf(tx.query.get("method"));
		String variable = tx.query.getOrDefault("variable", "login");
		if (method == PeigObjectMethod.POM_INIT) {
			PeigEncodedKeyPair key = PeigCoreMath.getNewEncryptedKeyPair(new PeigCoreSecurityProfile());
			state.setProperty("browser." + Hex.toHexString(tx.uid) + "." + tx.query.get("name"),
					Hex.toHexString(key.getEncodedPrivateKey()));
			parameters.put(PeigObjectParameter.PO_PAR_BROWSER_PUBLIC_KEY.getValue(), new byte[][] { key.getEncodedPublicKey(), null });
			parameters.putIfAbsent(PeigObjectParameter.PO_PROF_LOCAL_KEY_SIZE.getValue(), new byte[][] { "128".getBytes(CODING), null });
			return;
		}
		if (method != PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_CONTROL && method != PeigObjectMethod.POM_WRITE_BROWSER_VARIABLES) {
			return;
		}
		parameters.put(PeigObjectParameter.PO_PAR_SYNC_OBJECT_TYPE.getValue(),
				new byte[][] { EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL.getValue().getBytes(CODING), null });
		parameters.put(PeigObjectParameter.POMP_SYNC_EVENT_ID.getValue(), new byte[][] { Hex.toHexString(random(16)).getBytes(CODING), null });
		parameters.put(PeigObjectParameter.POMP_SYNC_LF_AIM_TIME_STAMP.getValue(),
				new byte[][] { String.valueOf(System.currentTimeMillis()).getBytes(CODING), null });
		if (method == PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_CONTROL) {
			String page = "http://" + tx.returnUrl.split("/")[2] + "/AIM/login/" + variable;
			JsonObject login = new JsonObject();
			login.addProperty("url", "^" + Pattern.quote(page) + "$");
			login.addProperty("type", "LOGIN");
			login.addProperty("script", "document.getElementById('user').value='{user}';"
					+ "document.getElementById('password').value='{password}';");
			JsonObject command = new JsonObject();
			command.addProperty("name", variable);
			command.addProperty("displayName", variable);
			command.addProperty("type", "BROWSER");
			command.addProperty("url", page);
			command.add("methods", list(login));
			byte[] first = "0".getBytes(CODING);
			parameters.put(PeigObjectParameter.PO_PAR_BROWSER_CONTROL.getValue(), new byte[][] { command.toString().getBytes(CODING), first });
			parameters.put(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_ID.getValue(), new byte[][] { variable.getBytes(CODING), first });
			parameters.put(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_URL.getValue(), new byte[][] { page.getBytes(CODING), first });
			parameters.put(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_SPID.getValue(), new byte[][] { spid.getBytes(CODING), first });
			return;
		}
		JsonObject user = new JsonObject();
		user.addProperty("name", "user");
		user.addProperty("value", tx.query.get("user"));
		JsonObject password = new JsonObject();
		password.addProperty("name", "password");
		password.addProperty("value", tx.query.get("password"));
		parameters.put(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_NAME.getValue(),
				new byte[][] { variable.getBytes(CODING), spid.getBytes(CODING) });
		parameters.put(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_CLEAR_VALUE.getValue(),
				new byte[][] { list(user, password).toString().getBytes(CODING), null });
		parameters.put(PeigObjectParameter.POMP_SYNC_BROWSER_USER_VERIFICATION.getValue(),
				new byte[][] { tx.query.getOrDefault("level", "NoAimProtection").getBytes(CODING), null });
	}

	/**
	 * {"list": [items]}, the form of ServerMethods and ServerVars.
	 */
	private static JsonObject list(JsonObject... items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		JsonObject list = new JsonObject();
		list.add("list", array);
		return list;
	}

	/**
	 * GET /AIM/login/&lt;name&gt;: the login form a browser control of that name fills; sent
	 * (?user=..&amp;password=..) it tells what arrived.
	 */
	private String loginPage(HttpExchange exchange, Map<String, String> query) {
		String name = exchange.getRequestURI().getPath().substring("/AIM/login/".length());
		String sent = query.containsKey("user") ? "<p id='sent'>received user " + query.get("user") + ", password "
				+ query.get("password") + "</p>" : "";
		return "<html><head><title>Log in to " + name + "</title></head><body><h1>Log in to " + name + "</h1>" + sent
				+ "<form method='get'><p>User <input id='user' name='user'></p>"
				+ "<p>Password <input id='password' name='password'></p><p><input type='submit' value='Log in'></p>"
				+ "</form></body></html>";
	}

	private ExtObjectType encrypt(Transaction tx, Map<String, byte[][]> parameters) throws Exception {
		ExtObjectType extObject = new ExtObjectType();
		for (Map.Entry<String, byte[][]> entry : parameters.entrySet()) {
			EncryptedObjectParameterType parameter = new EncryptedObjectParameterType();
			parameter.setParameterName(sessionEncrypt(tx, entry.getKey().getBytes(CODING)));
			parameter.setParameterValue(sessionEncrypt(tx, entry.getValue()[0]));
			if (entry.getValue()[1] != null) {
				parameter.setParameterSecondaryValue(sessionEncrypt(tx, entry.getValue()[1]));
			}
			extObject.getObjectParameters().add(parameter);
		}
		return extObject;
	}

	/**
	 * Opens the PEIG's action parameters into the transaction's list; a crypto object's new keys
	 * (public key, private key under the PEIG's object key) are kept for a later decrypt.
	 */
	private void decrypt(Transaction tx, ExtObjectType extObject) throws Exception {
		if (extObject == null) {
			return;
		}
		for (EncryptedObjectParameterType parameter : extObject.getObjectParameters()) {
			String name = new String(sessionDecrypt(tx, parameter.getParameterName()), CODING);
			String[] part = name.split("@@@");
			byte[] value = parameter.getParameterValue() == null ? null : sessionDecrypt(tx, parameter.getParameterValue());
			byte[] secondary = parameter.getParameterSecondaryValue() == null ? null
					: sessionDecrypt(tx, parameter.getParameterSecondaryValue());
			PeigObjectParameter known = PeigObjectParameter.create(part[0]);
			tx.params.put(part[0], value);
			int record = part.length > 1 ? Integer.parseInt(part[1]) : 0;
			while (tx.records.size() <= record) {
				tx.records.add(new HashMap<>());
			}
			tx.records.get(record).put(part[0], value);
			if (known == PeigObjectParameter.PO_PAR_LOCAL_PARAMETER && value != null) {
				tx.localParameters.put(new String(value, CODING), secondary);
			}
			tx.received.add(known + (part.length > 1 ? "@@@" + part[1] : "") + " = " + show(value)
					+ (secondary == null ? "" : " / " + show(secondary)) + "\n");
			if (known == PeigObjectParameter.PO_PAR_ACTION && value != null) {
				tx.actions.add(new String(value, CODING));
				localFactor.action(tx.uid, new String(value, CODING));
			}
			if (known == PeigObjectParameter.PO_SET_NEW_OFF_LINE_REFERENCE) {
				offLine.reference(tx.uid, tx.sessionKey);
			}
			if (known == PeigObjectParameter.POMP_SYNC_CRYPTO_KEYS && secondary != null) {
				state.setProperty("crypto." + Hex.toHexString(tx.uid) + "." + tx.query.get("name"),
						Hex.toHexString(value) + ":" + Hex.toHexString(secondary));
			}
		}
	}

	private static String show(byte[] value) {
		if (value == null) {
			return "-";
		}
		String text = new String(value, StandardCharsets.UTF_8);
		return text.chars().allMatch(c -> c >= 0x20 && c != 0xfffd) ? text
				: value.length + " bytes " + Hex.toHexString(value, 0, Math.min(value.length, 16)) + "...";
	}

	private static byte[] sessionEncrypt(Transaction tx, byte[] data) throws Exception {
		return PeigCoreMath.getLocalEncryptMessage(data, tx.sessionKey, null, null, 0, CODING, "encryption".getBytes(CODING));
	}

	private static byte[] sessionDecrypt(Transaction tx, byte[] data) throws Exception {
		try {
			return PeigCoreMath.getLocalDecryptMessage(data, tx.sessionKey, null, null, 0, CODING, "encryption".getBytes(CODING));
		} catch (Exception e) {
			throw new Refused(PeigReturnCode.AIM_RC_AAF, "a parameter does not decrypt under the session key");
		}
	}

	/* ------------------------------ the formulas ------------------------------ */

	static final class Signed {
		byte[] dhHalf;
		byte[] eX;
		byte[] e;
		byte[] y;
	}

	/**
	 * The AIM's half of an exchange: C, Ks, a, eX and the signature (e, y).
	 */
	private Signed sign(Transaction tx) throws Exception {
		PeigCoreSchnorrKeyPair nonce = PeigCoreMath.genKeyPair(PROFILE);
		PeigCoreSchnorrKeyPair dh = PeigCoreMath.genKeyPair(PROFILE);
		byte[] shared = PeigCoreMath.ecAgreement(tx.commit, nonce.getSk(), PROFILE);
		Signed signed = new Signed();
		signed.dhHalf = encode(dh.getPk());
		tx.sessionKey = hash(shared, PeigCoreMath.ecAgreement(tx.dhHalf, dh.getSk(), PROFILE), tx.rs2);
		tx.aimSecret = random(32);
		signed.eX = PeigCoreMath.getLocalEncryptMessage(tx.aimSecret, tx.sessionKey, null, null, 0, CODING,
				"authKey".getBytes(CODING));
		BigInteger e = scalar(hash(shared, signed.dhHalf, signed.eX));
		signed.e = unsigned(e);
		signed.y = unsigned(nonce.getSk().add(e.multiply(tx.spSecret)).mod(CURVE.getN()));
		tx.schnorrE = signed.e;
		return signed;
	}

	/**
	 * sZ * G = R + H(e || uid) * X.
	 */
	private static void checkProof(Transaction tx, byte[] sZ) throws Exception {
		if (!isProof(tx.commit, tx.userKey, hash(tx.schnorrE, tx.uid), sZ)) {
			throw new Refused(PeigReturnCode.AIM_RC_AAF, "sZ does not prove the user key");
		}
	}

	/**
	 * z * G = R + H(Z) * X, with hashOfZ = H(Z).
	 */
	private static boolean isProof(byte[] commit, byte[] userKey, byte[] hashOfZ, byte[] z) {
		if (z == null || commit == null) {
			return false;
		}
		ECPoint left = CURVE.getG().multiply(new BigInteger(1, z));
		ECPoint right = CURVE.getCurve().decodePoint(commit).add(CURVE.getCurve().decodePoint(userKey).multiply(scalar(hashOfZ)));
		return left.normalize().equals(right.normalize());
	}

	private static byte[] confirmation(String who, Transaction tx, String step) throws Exception {
		return hash(who.getBytes(CODING), tx.sessionKey, step.getBytes(CODING));
	}

	/**
	 * Opens the auth-vector values (each must decrypt under Ks) and checks a HW-check item
	 * against the reference of the init.
	 */
	private void readVector(Transaction tx, java.util.List<AuthenticationVectorType> vector) throws Exception {
		for (AuthenticationVectorType item : vector) {
			byte[] value = sessionDecrypt(tx, item.getValue());
			PeigReturnCode lf = localFactor.item(tx.uid, tx.query.get("method"), item.getVersion(), value);
			if (lf != null) {
				tx.lfStatus = lf;
				tx.lfKind = item.getVersion().contains("Comfort") ? "PPO/ComfortFactor" : "PPO/LocalFactor";
				tx.received.add("local factor " + item.getVersion() + ": " + lf + "\n");
			}
			String hwRef = state.getProperty("hw." + Hex.toHexString(tx.uid));
			if ("CORE/HwCheck".equals(item.getVersion()) && hwRef != null
					&& !PeigCoreMath.areEqual(value, Hex.decode(hwRef))) {
				throw new Refused(PeigReturnCode.AIM_RC_AAF, "HW check differs");
			}
			if ("CORE/HwCheckUpgrade".equals(item.getVersion())) {
				tx.hwUpgrade = value;
			}
			if ("PPO/LocalLinkK".equals(item.getVersion())) {
				// K || S || X: the link secret bound to this user's keys
				byte[] keys = concat(encode(CURVE.getG().multiply(tx.spSecret)), tx.userKey);
				if (value.length <= keys.length || !PeigCoreMath.areEqual(java.util.Arrays.copyOfRange(value, value.length - keys.length, value.length), keys)) {
					throw new Refused(PeigReturnCode.AIM_RC_AAF, "local link secret not bound to the user");
				}
				tx.linkSecret = java.util.Arrays.copyOf(value, value.length - keys.length);
				tx.received.add("local link secret received\n");
			}
			if (tx.binding != null && "CORE/Binding".equals(item.getVersion())) {
				if (!PeigCoreMath.areEqual(value, tx.binding.key)) {
					throw new Refused(PeigReturnCode.AIM_RC_AAF, "binding key differs");
				}
				tx.binding.status = "confirmed";
			}
			if (tx.binding != null && "CORE/AttackCheck".equals(item.getVersion()) && !PeigCoreMath.areEqual(value,
					concat(concat(tx.binding.key, tx.userKey), encode(CURVE.getG().multiply(tx.spSecret))))) {
				throw new Refused(PeigReturnCode.AIM_RC_AAF, "binding attack check differs");
			}
		}
	}

	private static byte[] authKey(Transaction tx) throws Exception {
		return hash("authKey".getBytes(CODING), tx.sessionKey, tx.aimSecret);
	}

	/* ------------------------------ helpers ------------------------------ */

	private static void statusOk(String status) throws Refused {
		if (!PeigReturnCode.PEIG_RC_OK.getValue().equals(status)) {
			throw new Refused(PeigReturnCode.PEIG_RC_ERR, "PEIG status " + status);
		}
	}

	private static ErrorMessageType error(PeigReturnCode status, Transaction tx) {
		ErrorMessageType error = new ErrorMessageType();
		error.setStatusAim(status.getValue());
		if (tx != null) {
			error.setReturnStatus(PeigReturnCode.PEIG_CC_OPEN_URL.getValue());
			error.setPeigReturnName(tx.returnUrl);
		}
		return error;
	}

	/** The SOAP text of a message whose body holds the children of element. */
	public static String envelope(SOAPElement element) {
		SOAPBody body = new SOAPBody(element.getName());
		for (SOAPElement child : element.getChildren()) {
			body.addChild(child);
		}
		SOAPEnvelope envelope = new SOAPEnvelope();
		envelope.setsHeader(new SOAPHeader());
		envelope.setsBody(body);
		SOAPMessage message = new SOAPMessage();
		message.setsEnvelope(envelope);
		return message.toXML();
	}

	private synchronized void saveState() throws IOException {
		try (OutputStream out = new FileOutputStream(stateFile)) {
			state.store(out, "AIM stand-in state");
		}
	}

	static byte[] hash(byte[]... parts) throws Exception {
		byte[] all = new byte[0];
		for (byte[] part : parts) {
			all = concat(all, part);
		}
		return PeigCoreMath.getHash(all, PROFILE.getHashAlgorithm());
	}

	static BigInteger scalar(byte[] hash) {
		return new BigInteger(1, hash).mod(CURVE.getN());
	}

	static byte[] unsigned(BigInteger value) {
		return BigIntegers.asUnsignedByteArray(value);
	}

	static byte[] encode(ECPoint point) {
		return point.normalize().getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION);
	}

	static byte[] concat(byte[] a, byte[] b) {
		return PeigCoreMath.concatOf(a, b, null);
	}

	static byte[] random(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	static PubKeyType pubKey(byte[] encoded) {
		PubKeyType key = new PubKeyType();
		key.setKeyValue(encoded);
		return key;
	}

	static byte[] keyOf(PubKeyType key) {
		return key == null ? null : key.getKeyValue();
	}
}
