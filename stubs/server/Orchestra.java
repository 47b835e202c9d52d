package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Orchestra backend that the framework's SDK (com.melvonix.android.framework.orchestra)
 * talks to, under /orchestra/. Sessions, identities, profiles, installations and their
 * subscriptions live in memory; settings per package come from data/orchestra.tsv, whose
 * application_key column also lists the keys that X-Application-Key must carry. Routes of a user
 * need "Authorization: Bearer <session token>". PATCH is accepted as PUT, which is what the SDK
 * sends for it. Errors answer {"error":{"code","message"}}; every reply is a JSON object.
 */
class Orchestra {

    static final String PREFIX = "/orchestra/";

    /** Session token to profile uuid. */
    private static final Map<String, String> sSessions = new HashMap<>();
    /** Profile uuid to the profile: "uuid" and any details the app saved. */
    private static final Map<String, Map<String, Object>> sProfiles = new HashMap<>();
    /** Identity uuid to {uuid, user_profile_uuid, type, identifier, verified, is_activated}. */
    private static final Map<String, Map<String, Object>> sIdentities = new LinkedHashMap<>();
    private static final Map<String, String> sChallenges = new HashMap<>();
    private static final Map<String, Map<String, Object>> sInstallations = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> sSubscriptions = new HashMap<>();

    /** A refused request: its HTTP status and the error code the SDK reads. */
    private static class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static void register(HttpServer server) {
        ReplacementServer.route(server, PREFIX, (exchange, query) -> {
            Object reply;
            try {
                synchronized (Orchestra.class) {
                    reply = answer(exchange, query);
                }
            } catch (Failure failure) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("code", failure.code);
                error.put("message", failure.getMessage());
                ReplacementServer.send(exchange, failure.status, Map.of("error", error));
                return;
            }
            ReplacementServer.send(exchange, 200, reply);
        });
    }

    private static Object answer(HttpExchange exchange, Map<String, String> query) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("X-Application-Key");
        List<Map<String, String>> apps = ReplacementServer.table("orchestra.tsv");
        if (apps.stream().noneMatch(row -> row.get("application_key").equals(key))) {
            throw new Failure(401, "INVALID_APPLICATION_KEY", "Unknown application key " + key);
        }
        String method = exchange.getRequestMethod().equals("PATCH") ? "PUT" : exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        // The uuid or package in a path stands as "*" in the route's name.
        String route = method + " " + String.join("/", path)
                .replaceAll("^(identity|installations)/[0-9a-f-]{36}", "$1/*")
                .replaceAll("^(data/user_profiles|settings/Android)/[^/]+$", "$1/*");
        String session = sessionProfile(exchange);
        switch (route) {
            case "POST anonymous/session":
                return login(newProfile(null), false);
            case "POST identity":
                return addIdentity(body(exchange), session, "true".equals(query.get("login")));
            case "POST identity/session":
                return login(checkChallenge(body(exchange)), true);
            case "DELETE identity/session":
                required(session);
                sSessions.remove(token(exchange));
                return Map.of();
            case "POST identity/*/challenge":
                changeChallenge(path[1], body(exchange), required(session),
                        "true".equals(query.get("invalidate_sessions")), token(exchange));
                return Map.of();
            case "GET profiles/me":
                return profileWithIdentities(required(session));
            case "PUT data/user_profiles/*":
                return saveProfile(path[2], body(exchange), required(session));
            case "POST installations":
                return createInstallation(body(exchange), session);
            case "GET installations/*":
                return installation(path[1]);
            case "PUT installations/*":
                return updateInstallation(path[1], body(exchange), session);
            case "DELETE installations/*/user_profile_uuid":
                installation(path[1]).remove("user_profile_uuid");
                return installation(path[1]);
            case "POST installations/*/subscribe":
                return subscribe(path[1], body(exchange));
            case "GET data/installation_subscriptions":
                if (!"subscriptionsByInstallation".equals(query.get("scope[name]"))) {
                    throw new Failure(400, "INVALID_SCOPE", "Unknown scope " + query.get("scope[name]"));
                }
                return Map.of("resource", sSubscriptions.getOrDefault(query.get("scope[params][installation_uuid]"), List.of()));
            case "GET settings/Android/*":
                return Map.of("resource", settings(apps, key, path[2]));
            default:
                throw new Failure(404, "NOT_FOUND", "No route for " + method + " " + exchange.getRequestURI().getPath());
        }
    }

    /** The profile uuid of the request's Bearer session; null without one. */
    private static String sessionProfile(HttpExchange exchange) {
        String token = token(exchange);
        return token == null ? null : sSessions.get(token);
    }

    private static String token(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring("Bearer ".length()) : null;
    }

    private static String required(String session) {
        if (session == null) {
            throw new Failure(401, "INVALID_SESSION", "A valid Bearer session token is required");
        }
        return session;
    }

    private static String newProfile(String uuid) {
        String id = uuid == null || uuid.isEmpty() || sProfiles.containsKey(uuid) ? UUID.randomUUID().toString() : uuid;
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("uuid", id);
        sProfiles.put(id, profile);
        return id;
    }

    /** A new session of the profile: its token, the profile and, when asked, its identities. */
    private static Map<String, Object> login(String profileUuid, boolean withIdentities) {
        String token = UUID.randomUUID().toString();
        sSessions.put(token, profileUuid);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("session_token", token);
        reply.put("profile", sProfiles.get(profileUuid));
        if (withIdentities) {
            reply.put("identities", identitiesOf(profileUuid));
        }
        return reply;
    }

    private static List<Object> identitiesOf(String profileUuid) {
        List<Object> identities = new ArrayList<>();
        for (Map<String, Object> identity : sIdentities.values()) {
            if (profileUuid.equals(identity.get("user_profile_uuid"))) {
                identities.add(identity);
            }
        }
        return identities;
    }

    private static Map<String, Object> profileWithIdentities(String profileUuid) {
        Map<String, Object> profile = new LinkedHashMap<>(sProfiles.get(profileUuid));
        profile.put("identities", identitiesOf(profileUuid));
        return profile;
    }

    /**
     * Registers an identity for the session's profile (a new profile without a session); the
     * other body fields are profile details. With login, a new session of that profile answers.
     */
    private static Map<String, Object> addIdentity(Map<String, Object> body, String session, boolean login) {
        String type = String.valueOf(body.remove("type"));
        String identifier = String.valueOf(body.remove("identifier"));
        String challenge = String.valueOf(body.remove("challenge"));
        if (!List.of("email", "userpass", "phone").contains(type) || identifier.isEmpty() || challenge.isEmpty()
                || identifier.equals("null") || challenge.equals("null")) {
            throw new Failure(400, "INVALID_IDENTIFIER_OR_CHALLENGE", "type, identifier and challenge are required");
        }
        if (find(type, identifier) != null) {
            throw new Failure(409, "IDENTITY_TAKEN", "The " + type + " " + identifier + " is taken");
        }
        String profileUuid = session != null ? session : newProfile((String) body.get("uuid"));
        saveDetails(profileUuid, body);
        Map<String, Object> identity = new LinkedHashMap<>();
        String uuid = UUID.randomUUID().toString();
        identity.put("uuid", uuid);
        identity.put("user_profile_uuid", profileUuid);
        identity.put("type", type);
        identity.put("identifier", identifier);
        identity.put("verified", false);
        identity.put("is_activated", true);
        sIdentities.put(uuid, identity);
        sChallenges.put(uuid, challenge);
        return login ? login(profileUuid, true) : Map.of("identities", identitiesOf(profileUuid));
    }

    private static Map<String, Object> find(String type, String identifier) {
        for (Map<String, Object> identity : sIdentities.values()) {
            if (identity.get("type").equals(type) && identity.get("identifier").equals(identifier)) {
                return identity;
            }
        }
        return null;
    }

    /** The profile of the identity that the body names, if its challenge is right. */
    private static String checkChallenge(Map<String, Object> body) {
        Map<String, Object> identity = find(String.valueOf(body.get("type")), String.valueOf(body.get("identifier")));
        if (identity == null || !sChallenges.get(identity.get("uuid")).equals(body.get("challenge"))) {
            throw new Failure(401, "INVALID_IDENTIFIER_OR_CHALLENGE", "Wrong identifier or challenge");
        }
        return (String) identity.get("user_profile_uuid");
    }

    private static void changeChallenge(String identityUuid, Map<String, Object> body, String session,
                                        boolean invalidateSessions, String currentToken) {
        Map<String, Object> identity = sIdentities.get(identityUuid);
        if (identity == null || !session.equals(identity.get("user_profile_uuid"))) {
            throw new Failure(404, "IDENTITY_NOT_FOUND", "No identity " + identityUuid + " for this session");
        }
        Object challenge = body.get("challenge");
        if (!sChallenges.get(identityUuid).equals(body.get("old_challenge")) || !(challenge instanceof String) || ((String) challenge).isEmpty()) {
            throw new Failure(401, "INVALID_IDENTIFIER_OR_CHALLENGE", "Wrong old challenge, or no new one");
        }
        sChallenges.put(identityUuid, (String) challenge);
        if (invalidateSessions) {
            sSessions.entrySet().removeIf(entry -> entry.getValue().equals(session) && !entry.getKey().equals(currentToken));
        }
    }

    private static Map<String, Object> saveProfile(String uuid, Map<String, Object> body, String session) {
        if (!uuid.equals(session)) {
            throw new Failure(403, "FORBIDDEN", "The session may only save its own profile");
        }
        saveDetails(uuid, body);
        return sProfiles.get(uuid);
    }

    /** uuid and identities are the server's own fields of a profile: what the app sends of them is dropped. */
    private static void saveDetails(String profileUuid, Map<String, Object> details) {
        details.remove("uuid");
        details.remove("identities");
        merge(sProfiles.get(profileUuid), details);
    }

    private static Map<String, Object> createInstallation(Map<String, Object> body, String session) {
        Object uuid = body.get("uuid");
        if (!(uuid instanceof String) || ((String) uuid).isEmpty()) {
            throw new Failure(400, "INVALID_INSTALLATION", "uuid is required");
        }
        if (sInstallations.containsKey(uuid)) {
            throw new Failure(409, "INSTALLATION_EXISTS", "Installation " + uuid + " exists");
        }
        if (session != null) {
            body.put("user_profile_uuid", session);
        }
        sInstallations.put((String) uuid, body);
        return body;
    }

    /** Merges the body in; a request with a session links its profile. */
    private static Map<String, Object> updateInstallation(String uuid, Map<String, Object> body, String session) {
        Map<String, Object> installation = installation(uuid);
        merge(installation, body);
        installation.put("uuid", uuid);
        if (session != null) {
            installation.put("user_profile_uuid", session);
        }
        return installation;
    }

    private static Map<String, Object> installation(String uuid) {
        Map<String, Object> installation = sInstallations.get(uuid);
        if (installation == null) {
            throw new Failure(404, "INSTALLATION_NOT_FOUND", "No installation " + uuid);
        }
        return installation;
    }

    private static Map<String, Object> subscribe(String installationUuid, Map<String, Object> body) {
        installation(installationUuid);
        if (!(body.get("interest_type") instanceof String) || !(body.get("interest_uuid") instanceof String)) {
            throw new Failure(400, "INVALID_SUBSCRIPTION", "interest_type and interest_uuid are required");
        }
        Map<String, Object> subscription = new LinkedHashMap<>();
        subscription.put("subject_type", body.get("interest_type"));
        subscription.put("subject_uuid", body.get("interest_uuid"));
        if (body.get("related") != null) {
            subscription.put("related", body.get("related"));
        }
        List<Map<String, Object>> subscriptions = sSubscriptions.computeIfAbsent(installationUuid, uuid -> new ArrayList<>());
        if (!subscriptions.contains(subscription)) {
            subscriptions.add(subscription);
        }
        return subscription;
    }

    private static List<Object> settings(List<Map<String, String>> apps, String key, String packageName) {
        List<Object> settings = new ArrayList<>();
        for (Map<String, String> row : apps) {
            if (row.get("application_key").equals(key) && row.get("package").equals(packageName)) {
                Map<String, Object> setting = new LinkedHashMap<>();
                setting.put("name", row.get("name"));
                setting.put("value", row.get("value"));
                settings.add(setting);
            }
        }
        return settings;
    }

    /** Copies the fields over; a null removes one. */
    private static void merge(Map<String, Object> into, Map<String, Object> fields) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() == null) {
                into.remove(field.getKey());
            } else {
                into.put(field.getKey(), field.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new LinkedHashMap<>();
        }
        Object value = new Parser(text).value();
        if (!(value instanceof Map)) {
            throw new Failure(400, "INVALID_BODY", "The body must be a JSON object");
        }
        return (Map<String, Object>) value;
    }

    /** Reads JSON text: objects become maps, arrays lists, numbers BigDecimal. */
    private static class Parser {
        private final String text;
        private int at;

        Parser(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                at++;
                Map<String, Object> object = new LinkedHashMap<>();
                if (!next('}')) {
                    do {
                        skip();
                        String name = (String) value();
                        expect(':');
                        object.put(name, value());
                    } while (next(','));
                    expect('}');
                }
                return object;
            }
            if (c == '[') {
                at++;
                List<Object> list = new ArrayList<>();
                if (!next(']')) {
                    do {
                        list.add(value());
                    } while (next(','));
                    expect(']');
                }
                return list;
            }
            if (c == '"') {
                at++;
                StringBuilder string = new StringBuilder();
                for (char d = text.charAt(at++); d != '"'; d = text.charAt(at++)) {
                    if (d == '\\') {
                        d = text.charAt(at++);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                            at += 4;
                        } else if ("bfnrt".indexOf(d) >= 0) {
                            d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
                        }
                    }
                    string.append(d);
                }
                return string.toString();
            }
            int start = at;
            while (at < text.length() && ",:]} \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            switch (word) {
                case "true": return true;
                case "false": return false;
                case "null": return null;
                default: return new BigDecimal(word);
            }
        }

        private boolean next(char c) {
            skip();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw new IllegalArgumentException("Expected " + c + " at " + at);
            }
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }
}
