// Stand-in for the app's server (stubs/server): its data, sessions and services.
package localserver;

import localserver.Envelope.Result;
import localserver.StandInServer.Call;
import localserver.StandInServer.Refusal;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * What the server holds (the data files beside it, devices, sessions, one-time passwords, rows
 * the app sent) and the services that the app calls by process id, each computing its answer
 * from that and from the request.
 */
final class Services {
    /** Services that need no logged-in user. */
    private static final Set<String> WITHOUT_LOGIN = Set.of("REGISTERAPP", "AUTH", "PWSYNCCONFIG",
            "PROPERTYMASTER", "SPTBGENERATEOTP", "SPGETCOUNTRYMST", "SPTBREGISTERUSER", "SPTBFORGOTPASSWORD",
            "SPTBGETLOVVERSION", "SPTBGETCOMPONENTVERSION", "SPTBSBMLOV", "SPTBGETCOMPONENTCFG",
            "SPMBGETAADHAARDETAILS", "GETKYCDATA", "SPGETAADHAARPROPERTY");

    private final StandInServer server;
    private final Path dataDir;
    private final List<Map<String, Object>> apps;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> properties;
    private final List<Map<String, Object>> syncGroups;
    private final List<Map<String, Object>> components;
    private final List<Map<String, Object>> lovs;
    private final List<Map<String, Object>> countries;
    private final List<Map<String, Object>> ddl;
    private final List<Map<String, Object>> rdDevices;
    private final List<Map<String, Object>> residents;

    /** Registration id to the device: clientid, device id, registration time. */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Token to the session: LOGIN_ID, registration id, last use, state. */
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    /** LOGIN_ID to its live one-time password and request id. */
    private final Map<String, String[]> otps = new ConcurrentHashMap<>();
    /** LOGIN_IDs whose fingerprint capture matched their Aadhaar number (GETKYCDATA), each good for one AUTH "A". */
    private final Set<String> kycPassed = ConcurrentHashMap.newKeySet();
    /** Rows that outbound sync sent, by process id. */
    final Map<String, List<Map<String, Object>>> received = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** When the data files were read: the time of the rows that inbound sync tables hold. */
    private final long loaded = System.currentTimeMillis() / 1000 * 1000 - 1000;

    Services(StandInServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
        apps = load("apps.json");
        users = new CopyOnWriteArrayList<>(load("users.json"));
        properties = load("properties.json");
        syncGroups = load("sync_groups.json");
        components = new ArrayList<>(load("components.json"));
        // Further sample configs, one file per part of the app (components-forms.json, ...).
        try (java.util.stream.Stream<Path> files = java.nio.file.Files.list(dataDir)) {
            files.map(f -> f.getFileName().toString()).filter(n -> n.startsWith("components-") && n.endsWith(".json"))
                    .sorted().forEach(n -> components.addAll(load(n)));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        lovs = load("lovs.json");
        countries = load("countries.json");
        ddl = load("ddl.json");
        rdDevices = load("rd_devices.json");
        residents = load("kyc.json");
    }

    private List<Map<String, Object>> load(String name) {
        Map<String, Object> file = Json.object(StandInServer.readFile(dataDir.resolve(name)));
        return StandInServer.list(file.get("rows"));
    }

    // ---- access -------------------------------------------------------------------------------

    /**
     * Finds the device and session that the Authorization header names (a registration id, or a
     * session token; empty before login), and refuses an unknown one, or a call that needs a login
     * it does not have.
     */
    void checkAccess(Call call) {
        if (call.services.containsKey("REGISTERAPP")) return;
        if (app(str(call.header("clientid"))) == null) throw new Refusal("401", "Unknown client " + call.header("clientid"));
        String credential = str(call.header("authorization"));
        if (!credential.isEmpty()) {
            call.session = sessions.get(credential);
            call.registrationId = call.session != null ? str(call.session.get("registrationId")) : credential;
            if (!devices.containsKey(call.registrationId)) throw new Refusal("627", "Unknown registration or token");
        }
        boolean needsLogin = false;
        for (String name : call.services.keySet()) needsLogin |= !WITHOUT_LOGIN.contains(name);
        if (needsLogin) session(call);
    }

    Map<String, Object> app(String clientId) {
        for (Map<String, Object> a : apps) if (clientId.equals(a.get("orgId") + "~" + a.get("appId"))) return a;
        return null;
    }

    /** The caller's live session; refuses none, an ended, a timed-out or a displaced one. */
    private Map<String, Object> session(Call call) {
        Map<String, Object> s = call.session;
        if (s == null || "ENDED".equals(s.get("state"))) throw new Refusal("622", "Invalid session. Please login again.");
        if ("DISPLACED".equals(s.get("state"))) {
            s.put("state", "ENDED");
            throw new Refusal("625", "You have been logged out as you logged in on another device.");
        }
        if (System.currentTimeMillis() - (Long) s.get("lastUse") > timeoutMillis()) {
            s.put("state", "ENDED");
            throw new Refusal("628", "Session expired. Please login again.");
        }
        s.put("lastUse", System.currentTimeMillis());
        return s;
    }

    /** The property master as its file holds it now: a newer app version is published by editing the file. */
    private List<Map<String, Object>> propertyMaster() {
        return load("properties.json");
    }

    /** USER_SESSION_TIMEOUT of the property master, in minutes: an idle session ends after it. */
    private long timeoutMillis() {
        return Long.parseLong(property("USER_SESSION_TIMEOUT", "30")) * 60_000L;
    }

    private String property(String name, String fallback) {
        for (Map<String, Object> p : properties) {
            if (name.equals(p.get("propertyName"))) return String.valueOf(p.get("propertyValue"));
        }
        return fallback;
    }

    // ---- services -----------------------------------------------------------------------------

    Result run(Call call, String name, List<Map<String, Object>> data) {
        Map<String, Object> first = data.isEmpty() ? new HashMap<>() : data.get(0);
        switch (name) {
            case "REGISTERAPP": return register(call);
            case "AUTH": return auth(call, first);
            case "LOGOUT": return logout(call);
            case "PROPERTYMASTER": return Result.of(propertyMaster());
            case "PWSYNCCONFIG": return syncConfig(call, first);
            case "SPTBGETLOGINDETAILS": return Result.of(List.of(profile(user(str(session(call).get("LOGIN_ID"))))));
            case "SPTBGETSQLLITEDDLCNF": return ddlScripts(param(call, first, "X_VERSION_NO"));
            case "SPTBGENERATEOTP": return generateOtp(call, first);
            case "SPGETCOUNTRYMST": return Result.of(countries);
            case "SPTBREGISTERUSER": return registerUser(first);
            case "SPTBFORGOTPASSWORD": return forgotPassword(first);
            case "SPMBGETAADHAARDETAILS": return aadhaarDetails(call, first);
            case "GETKYCDATA": return kycData(first);
            case "SPMBGETVISITCODE": return visitCode(first);
            case "SPGETAADHAARPROPERTY": return Result.of(rdDevices);
            case "SPTBGETLOVVERSION":
                return inbound("tb_lov_version_mst", "MASTER_TYPE", lovs, "MASTER_TYPE", "VERSION");
            case "SPTBGETCOMPONENTVERSION":
                return inbound("tb_component_version_cfg", null, components, "COMPONENT_TYPE", "COMPONENT_ID", "CURRENT_VERSION");
            case "SPTBSBMLOV":
                return configRows(data, "tb_lov_mst", lovs, "DATA_OBJECT", "VERSION", "MASTER_TYPE");
            case "SPTBGETCOMPONENTCFG":
                return configRows(data, "tb_component_cfg", components, "CURRENT_OBJECT", "CURRENT_VERSION", "COMPONENT_TYPE", "COMPONENT_ID");
            case "GETSIGNEDURL":
            case "GETSIGNEDURLV2": return server.documents.signedUrls(name, first);
            case "DMSDELETEFILE": return server.documents.delete(first);
            case "PUSHNOTIFICATION": return pushRegistration(call, first);
            case "SPMBGETAOFOBJDATA": return objectData(call);
            default:
                Map<String, Object> table = syncTable(name);
                if (table != null && "outbound".equalsIgnoreCase(str(table.get("sync_type")))) {
                    return outbound(name, table, data);
                }
                if (table != null && table.get("rows") != null) return inboundRows(table, first);
                return Result.error("404", "Process " + name + " is not available on the server");
        }
    }

    private Result register(Call call) {
        String clientId = str(call.header("clientid"));
        Map<String, Object> app = app(clientId);
        if (app == null) throw new Refusal("401", "Unknown client " + clientId);
        String authorization = str(call.header("authorization")).replaceFirst("^Basic ", "");
        String identity;
        String nonce;
        try {
            nonce = StandInServer.decodeNonce(str(call.header("nounce")));
            identity = Crypto.aesDecrypt((nonce + app.get("appSecret")).substring(0, 32), authorization);
        } catch (RuntimeException e) {
            throw new Refusal("401", "Device registration failed: the app credentials are not valid");
        }
        // orgId~appId~deviceId:app:nonce, sealed with the nonce and the app secret
        if (!identity.startsWith(clientId + "~") || !identity.endsWith(":app:" + nonce)) {
            throw new Refusal("401", "Device registration failed: the app credentials are not valid");
        }
        String deviceId = identity.substring(clientId.length() + 1, identity.length() - nonce.length() - 5);
        String registrationId = UUID.randomUUID().toString();
        Map<String, String> device = new HashMap<>();
        device.put("clientId", clientId);
        device.put("deviceId", deviceId);
        device.put("registered", now());
        devices.put(registrationId, device);
        call.responseHeaders.put("Authorization", registrationId);
        Map<String, Object> rsa = new LinkedHashMap<>();
        rsa.put("public-exponent", server.crypto.exponent());
        rsa.put("public-modules", server.crypto.modulus());
        return Result.of(List.of(Map.of("rsa", Json.write(rsa))));
    }

    private Result auth(Call call, Map<String, Object> request) {
        if (call.registrationId == null) throw new Refusal("627", "Device is not registered");
        String loginId = str(request.get("LOGIN_ID"));
        String password = str(request.get("password"));
        String authType = param(call, request, "authType");
        // The OTP keypad sends "O^^<request id>^^<code>"; after a registration it sends no login id,
        // and the request id names the user.
        String[] sent = password.split("\\^\\^");
        if ("O".equals(authType) && sent.length == 3) {
            password = sent[2];
            if (loginId.isEmpty()) {
                for (Map.Entry<String, String[]> e : otps.entrySet()) {
                    if (e.getValue()[1].equals(sent[1])) loginId = e.getKey();
                }
            }
        }
        Map<String, Object> user = user(loginId);
        if (user == null) return Result.error("628", "User " + loginId + " is not registered");
        boolean passed;
        switch (authType) {
            case "O": {
                String[] otp = otps.get(str(user.get("LOGIN_ID")));
                boolean otpPassed = otp != null && otp[0].equals(password) && (sent.length != 3 || otp[1].equals(sent[1]));
                passed = otpPassed || password.equals(user.get("MPIN"));
                if (otpPassed) otps.remove(str(user.get("LOGIN_ID")));
                break;
            }
            case "A":
                passed = kycPassed.remove(str(user.get("LOGIN_ID")));
                break;
            default:
                passed = password.equals(user.get("PASSWORD")) || password.equals(user.get("MPIN"));
        }
        if (!passed) return Result.error("628", "Invalid user id or password");

        String registrationId = call.registrationId;
        boolean force = "Y".equalsIgnoreCase(param(call, request, "isforcelogin"));
        String deviceId = devices.get(registrationId).get("deviceId");
        // A live session of this user on another device blocks the login unless the app forces it;
        // one of this device (a reinstall registers it again) ends.
        for (Map<String, Object> other : sessions.values()) {
            boolean live = "LIVE".equals(other.get("state")) && System.currentTimeMillis() - (Long) other.get("lastUse") <= timeoutMillis();
            if (!live || !other.get("LOGIN_ID").equals(user.get("LOGIN_ID"))) continue;
            if (devices.get(str(other.get("registrationId"))).get("deviceId").equals(deviceId)) {
                other.put("state", "ENDED");
            } else if (force) {
                other.put("state", "DISPLACED");
            } else {
                throw new Refusal("621", "User is already logged in on another device");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> session = new ConcurrentHashMap<>();
        session.put("LOGIN_ID", user.get("LOGIN_ID"));
        session.put("registrationId", registrationId);
        session.put("lastUse", System.currentTimeMillis());
        session.put("state", "LIVE");
        sessions.put(token, session);
        user.put("LAST_LOGIN", user.getOrDefault("THIS_LOGIN", ""));
        user.put("THIS_LOGIN", now());
        call.responseHeaders.put("Authorization", token);
        return Result.of(List.of(profile(user)));
    }

    private Result logout(Call call) {
        session(call).put("state", "ENDED");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("status", "SUCCESS");
        row.put("message", "Logout successfully");
        return Result.of(List.of(row));
    }

    private Result syncConfig(Call call, Map<String, Object> request) {
        String clientId = request.get("org_id") + "~" + request.get("app_id");
        if (!clientId.equals(call.header("clientid"))) {
            return Result.error("403", "No sync configuration for " + clientId);
        }
        return Result.of(syncGroups);
    }

    private Result ddlScripts(String versionSent) {
        double known = versionSent.isEmpty() ? 0 : Double.parseDouble(versionSent);
        List<Map<String, Object>> newer = new ArrayList<>();
        for (Map<String, Object> script : ddl) {
            if (Double.parseDouble(str(script.get("VERSION_NO"))) > known) newer.add(script);
        }
        return Result.of(newer);
    }

    private Result generateOtp(Call call, Map<String, Object> request) {
        String loginId = param(call, request, "preloginid");
        if (loginId.isEmpty()) loginId = str(request.get("X_MOBILE_NO"));
        Map<String, Object> user = user(loginId);
        if (user == null) return Result.of(List.of(message("E", "User " + loginId + " is not registered")));
        return Result.of(List.of(sendOtp(user, str(request.get("X_REQUEST_ID")))));
    }

    /** Makes a one-time password for the user; the stand-in has no SMS, so it prints it too. */
    private Map<String, Object> sendOtp(Map<String, Object> user, String requestId) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        String loginId = str(user.get("LOGIN_ID"));
        if (requestId.isEmpty()) requestId = UUID.randomUUID().toString();
        otps.put(loginId, new String[] {otp, requestId});
        System.out.println("Stand-in server: one-time password for " + loginId + " is " + otp);
        String mobile = str(user.get("MOBILE_NO"));
        Map<String, Object> row = message("S", "OTP sent to " + mask(mobile));
        row.put("BE_REQUEST_ID", requestId);
        row.put("v_mobile_no", mobile);
        row.put("OTP_TEXT", otp);
        row.put("TIMER", "90");
        row.put("OTP_SCREEN_HEADING", "Enter the OTP sent to " + mask(mobile));
        return row;
    }

    private Result registerUser(Map<String, Object> request) {
        String mobile = str(request.get("MobileNo"));
        if (!"true".equalsIgnoreCase(str(request.get("TermsCond")))) {
            return Result.of(List.of(message("E", "Please accept the terms and conditions")));
        }
        if (mobile.isEmpty() || str(request.get("Password")).isEmpty()) {
            return Result.of(List.of(message("E", "Mobile number and password are required")));
        }
        if (user(mobile) != null) return Result.of(List.of(message("E", "Mobile number " + mobile + " is already registered")));
        Map<String, Object> user = new ConcurrentHashMap<>();
        user.put("LOGIN_ID", mobile);
        user.put("MOBILE_NO", mobile);
        user.put("PASSWORD", str(request.get("Password")));
        user.put("USER_NAME", str(request.get("UserName")));
        user.put("EMAIL_ID", str(request.get("EmailId")));
        user.put("ALT_MOBILE_NO", str(request.get("AltMobileNo")));
        user.put("ADDRESS", str(request.get("Address")));
        user.put("ROLE", "USER");
        user.put("USER_STATUS", "INVITE");
        users.add(user);
        return Result.of(List.of(sendOtp(user, "")));
    }

    private Result forgotPassword(Map<String, Object> request) {
        Map<String, Object> user = user(str(request.get("UserId")));
        if (user == null) return Result.of(List.of(message("E", "User " + request.get("UserId") + " is not registered")));
        StringBuilder password = new StringBuilder();
        while (password.length() < 8) password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        user.put("PASSWORD", password.toString());
        System.out.println("Stand-in server: temporary password for " + user.get("LOGIN_ID") + " is " + password);
        return Result.of(List.of(message("I", "A temporary password has been sent to " + mask(str(user.get("MOBILE_NO"))))));
    }

    /** The Aadhaar number linked to a user; both messages are JSON text, as the app reads them. */
    private Result aadhaarDetails(Call call, Map<String, Object> request) {
        String loginId = param(call, request, "preloginid");
        Map<String, Object> user = user(loginId);
        String aadhaar = user == null ? "" : str(user.get("AADHAAR_NUMBER"));
        if (aadhaar.isEmpty()) {
            return Result.of(List.of(message("E", Json.write(Map.of("RESPONSE_MESSAGE", "No Aadhaar number is linked to " + loginId)))));
        }
        Map<String, Object> row = message("I", Json.write(Map.of("RESPONSE_MESSAGE", "Scan your fingerprint to log in")));
        row.put("AADHAAR_NUMBER", aadhaar);
        return Result.of(List.of(row));
    }

    /**
     * The RD app's capture (PidData) for an Aadhaar number: a clean capture of a known resident
     * (kyc.json) passes and answers the resident's KYC data, the name split into its parts and the
     * age counted from the date of birth (dd-MM-yyyy); a user linked to the number may then log in.
     */
    private Result kycData(Map<String, Object> request) {
        String aadhaar = str(request.get("AADHAAR_ID"));
        Object pid = request.get("PidData");
        Object resp = pid instanceof Map ? ((Map<?, ?>) pid).get("Resp") : null;
        boolean captured = resp instanceof Map && "0".equals(str(((Map<?, ?>) resp).get("errCode")));
        Map<String, Object> resident = null;
        for (Map<String, Object> r : residents) {
            if (!aadhaar.isEmpty() && aadhaar.equals(r.get("AADHAAR_NUMBER"))) resident = r;
        }
        boolean verified = resident != null && captured;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("process_status", verified ? "SUCCESS" : "FAILURE");
        row.put("response_type", verified ? "I" : "E");
        row.put("response_message", resident == null ? "Aadhaar number " + aadhaar + " is not known"
                : captured ? "Aadhaar verified" : "Fingerprint capture failed");
        if (!verified) return Result.of(List.of(row));
        row.putAll(resident);
        String name = str(resident.get("NAME")).trim();
        int first = name.indexOf(' '), last = name.lastIndexOf(' ');
        row.put("FIRST_NAME", first < 0 ? name : name.substring(0, first));
        row.put("MIDDLE_NAME", first < last ? name.substring(first + 1, last) : "");
        row.put("LASTNAME", first < 0 ? "" : name.substring(last + 1));
        java.time.LocalDate born = java.time.LocalDate.parse(str(resident.get("DOB")), java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        row.put("AGE", String.valueOf(java.time.Period.between(born, java.time.LocalDate.now()).getYears()));
        for (Map<String, Object> u : users) {
            if (aadhaar.equals(u.get("AADHAAR_NUMBER"))) kycPassed.add(str(u.get("LOGIN_ID")));
        }
        return Result.of(List.of(row));
    }

    /**
     * The visit form's online call (components.json, form 101): a visit code made of the
     * customer's initials and the digits of the visit date (yyyy-MM-dd) that the form sends.
     */
    private Result visitCode(Map<String, Object> request) {
        String name = str(request.get("CUSTOMER_NAME")).trim();
        String date = str(request.get("VISIT_DATE")).replace("-", "");
        Map<String, Object> row = new LinkedHashMap<>();
        if (name.isEmpty() || date.length() != 8) {
            row.put("response_type", "E");
            row.put("response_message", "The customer's name and the visit date are needed for a visit code");
            return Result.of(List.of(row));
        }
        StringBuilder initials = new StringBuilder();
        for (String part : name.split("\\s+")) initials.append(Character.toUpperCase(part.charAt(0)));
        row.put("response_type", "I");
        row.put("response_message", "Visit code issued");
        row.put("VISIT_CODE", initials + date);
        return Result.of(List.of(row));
    }

    /** An inbound sync answer: the given columns of the held rows, which replace the table. */
    private Result inbound(String table, String key, List<Map<String, Object>> held, String... columns) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> h : held) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String c : columns) row.put(c, h.get(c));
            rows.add(row);
        }
        Result r = Result.of(rows);
        r.tableName = table;
        r.action = "RELOAD";
        r.syncKey = key;
        return r;
    }

    /**
     * An outbound sync of config rows that the app marked stale: each row sent gets back the query
     * that writes the server's current object and version into it.
     */
    private Result configRows(List<Map<String, Object>> sent, String table, List<Map<String, Object>> held,
                              String objectColumn, String versionColumn, String... keys) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : sent) {
            Map<String, Object> match = null;
            for (Map<String, Object> h : held) {
                boolean same = true;
                for (String k : keys) same &= str(h.get(k)).equals(str(row.get(k)));
                if (same) match = h;
            }
            Map<String, Object> out = syncResult(table, keys[keys.length - 1], str(row.get(keys[keys.length - 1])), match != null);
            if (match == null) {
                out.put("ERROR_REMARKS", "Not available on the server");
            } else {
                Object object = match.get(objectColumn);
                StringBuilder where = new StringBuilder();
                for (String k : keys) where.append(where.length() == 0 ? "" : " AND ").append(k).append(" = ").append(sql(str(match.get(k))));
                out.put("ACTION", "QUERY");
                out.put("QUERY", "UPDATE " + table + " SET " + objectColumn + " = " + sql(object instanceof String ? (String) object : Json.write(object))
                        + ", " + versionColumn + " = " + sql(str(match.get(versionColumn))) + ", REC_SYNC_STATUS = 'Y' WHERE " + where);
            }
            rows.add(out);
        }
        return Result.of(rows);
    }

    /**
     * Keeps the rows that an outbound sync sent and reports each one as taken; a row whose
     * OBJECT_DATA is not a JSON object is refused, with the reason in ERROR_REMARKS.
     */
    private Result outbound(String process, Map<String, Object> table, List<Map<String, Object>> sent) {
        String key = str(table.get("primary_key"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : sent) {
            String refusal = row.containsKey("OBJECT_DATA") && !isJsonObject(str(row.get("OBJECT_DATA")))
                    ? "Record " + row.get(key) + " is refused: OBJECT_DATA is not a JSON object" : null;
            if (refusal == null) received.computeIfAbsent(process, k -> new CopyOnWriteArrayList<>()).add(row);
            Map<String, Object> out = syncResult(str(table.get("tablename")), key, str(row.get(key)), refusal == null);
            if (refusal != null) out.put("ERROR_REMARKS", refusal);
            rows.add(out);
        }
        return Result.of(rows);
    }

    private static boolean isJsonObject(String text) {
        try {
            return Json.parse(text) instanceof Map;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * An inbound table of the sync config that holds rows: its rows, written with the table's
     * sync_action (DELETE, APPEND, APPEND_REPLACE, RELOAD) and sync_key; none when the app's last
     * attempt (last_attempt_server_timestamp) is later than the time the server took them.
     */
    private Result inboundRows(Map<String, Object> table, Map<String, Object> request) {
        List<Map<String, Object>> rows = StandInServer.list(table.get("rows"));
        try {
            String since = str(request.get("last_attempt_server_timestamp"));
            if (!since.isEmpty() && new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(since).getTime() > loaded) rows = List.of();
        } catch (java.text.ParseException e) {
            return Result.error("400", "Bad last_attempt_server_timestamp " + request.get("last_attempt_server_timestamp"));
        }
        Result r = Result.of(rows);
        r.tableName = str(table.get("tablename"));
        r.action = str(table.get("sync_action"));
        r.syncKey = table.get("sync_key") == null ? null : str(table.get("sync_key"));
        return r;
    }

    private static Map<String, Object> syncResult(String table, String keyColumn, String keyValue, boolean success) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("TABLENAME", table);
        out.put("PRIMARY_KEY_COLUMN_NAME", keyColumn);
        out.put("PRIMARY_KEY_VALUE", keyValue);
        out.put("ISSUCCESSFUL", success ? "SUCCESS" : "FAILURE");
        out.put("LAST_SYNC_TIMESTAMP", now());
        return out;
    }

    private Map<String, Object> syncTable(String process) {
        for (Map<String, Object> group : syncGroups) {
            for (Map<String, Object> table : StandInServer.list(group.get("tables"))) {
                if (process.equals(table.get("process_name"))) {
                    Map<String, Object> t = new HashMap<>(table);
                    t.put("sync_type", group.get("sync_type"));
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * The business records (tb_bussiness_data_obj rows) held for the session's user, e.g. the
     * visits planned for them (visits.json); rows the app already holds stay as they are.
     */
    private Result objectData(Call call) {
        String loginId = str(session(call).get("LOGIN_ID"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : load("visits.json")) {
            if (!loginId.equals(str(v.get("LOGIN_ID")))) continue;
            Map<String, Object> row = new LinkedHashMap<>(v);
            row.put("OBJECT_DATA", Json.write(v.get("OBJECT_DATA")));
            row.put("REC_SYNC_STATUS", "Y");
            rows.add(row);
        }
        Result r = Result.of(rows);
        r.tableName = "tb_bussiness_data_obj";
        r.action = "APPEND";
        return r;
    }

    private Result pushRegistration(Call call, Map<String, Object> request) {
        Map<String, Object> user = user(str(session(call).get("LOGIN_ID")));
        Object data = request.get("userData") instanceof Map ? ((Map<?, ?>) request.get("userData")).get("data") : null;
        String deviceKey = data instanceof Map ? str(((Map<?, ?>) data).get("deviceId")) : "";
        if (deviceKey.isEmpty()) return Result.of(List.of(message("E", "No device key")));
        user.put("PUSH_DEVICE_KEY", deviceKey);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("status", "SUCCESS");
        return Result.of(List.of(row));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private Map<String, Object> user(String loginId) {
        for (Map<String, Object> u : users) {
            if (loginId.equalsIgnoreCase(str(u.get("LOGIN_ID"))) || loginId.equals(u.get("MOBILE_NO"))) return u;
        }
        return null;
    }

    /** The user as the app sees it: no password or MPIN, only whether an MPIN is set. */
    private static Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> p = new LinkedHashMap<>(user);
        p.remove("PASSWORD");
        p.remove("THIS_LOGIN");
        p.put("MPIN", user.get("MPIN") == null ? "N" : "Y");
        return p;
    }

    /** A named parameter: from the service's data, else from the interface parameters. */
    private static String param(Call call, Map<String, Object> data, String name) {
        Object v = data.get(name);
        if (v == null) v = call.interfaces.get(name);
        return str(v);
    }

    private static Map<String, Object> message(String type, String text) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("RESPONSE_TYPE", type);
        row.put("RESPONSE_MESSAGE", text);
        return row;
    }

    private static String mask(String mobile) {
        return mobile.length() <= 4 ? mobile : "******" + mobile.substring(mobile.length() - 4);
    }

    private static String sql(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
