// Stand-in for the app's server (stubs/server): its document store (upload, signed URLs, delete).
package localserver;

import localserver.Envelope.Result;
import localserver.StandInServer.Refusal;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Files that the app uploads (multipart: "files" parts and one JSON part), kept in memory under
 * ids of this server; signed download URLs for them, checked when fetched; and their deletion.
 */
final class Documents {
    private final StandInServer server;
    private final Map<String, Map<String, Object>> files = new ConcurrentHashMap<>();
    private final byte[] signingKey = new byte[32];

    Documents(StandInServer server) {
        this.server = server;
        new SecureRandom().nextBytes(signingKey);
    }

    /**
     * Stores the uploaded files. A JSON part with "documentV2List" gets the list answer (a
     * document per file, its metadata the stored file); one with "files" gets one document
     * holding the stored files.
     */
    String upload(Map<String, String> headers, String contentType, byte[] body) {
        String boundary = contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, Object> json = new HashMap<>();
        List<String[]> uploaded = new ArrayList<>();
        // ISO-8859-1 maps bytes to chars one to one, so file bytes survive the split
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            String fileName = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
            if (fileName.equals(head)) {
                json = Json.object(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                uploaded.add(new String[] {fileName, content});
            }
        }
        String orgId = first(json.get("orgId"), headers.get("orgid"));
        String appId = first(json.get("appId"), headers.get("appid"));
        String secret = first(json.get("clientSecret"), headers.get("clientsecret"));
        Map<String, Object> app = server.services.app(orgId + "~" + appId);
        if (app == null || (!secret.isEmpty() && !secret.equals(app.get("clientSecret")))) {
            return Json.write(Map.of("status", "failure", "message", "Unknown app or wrong client secret"));
        }
        String refId = first(json.get("refId"), headers.get("referenceid"));
        List<Map<String, Object>> stored = new ArrayList<>();
        for (String[] file : uploaded) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", UUID.randomUUID().toString());
            f.put("fileName", file[0]);
            f.put("type", file[0].matches("(?i).*\\.(jpe?g|png|gif|webp)$") ? "image" : "file");
            f.put("refId", refId);
            f.put("status", "SUCCESS");
            files.put((String) f.get("id"), Map.of("meta", f, "bytes", file[1].getBytes(StandardCharsets.ISO_8859_1)));
            stored.add(f);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", stored.size() + " file(s) stored");
        if (json.containsKey("documentV2List")) {
            List<Map<String, Object>> documents = new ArrayList<>();
            for (Map<String, Object> f : stored) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("url", "/files/" + f.get("id"));
                d.put("serverType", "LOCAL");
                d.put("transId", UUID.randomUUID().toString());
                d.put("referenceId", refId);
                d.put("metaData", f);
                d.put("orgId", orgId);
                d.put("appId", appId);
                d.put("fileName", f.get("fileName"));
                d.put("docId", f.get("id"));
                d.put("docName", f.get("fileName"));
                d.put("docType", f.get("type"));
                d.put("status", "SUCCESS");
                documents.add(d);
            }
            answer.put("response", documents);
        } else {
            Map<String, Object> document = new LinkedHashMap<>();
            document.put("documentId", UUID.randomUUID().toString());
            document.put("documentName", refId);
            document.put("customMetadata", Map.of("status", "SUCCESS"));
            document.put("files", stored);
            document.put("refId", refId);
            answer.put("response", document);
        }
        return Json.write(answer);
    }

    /**
     * Signed download URLs for the file ids sent (V2) or the metadata list (V1), in their order,
     * valid for the minutes asked.
     */
    Result signedUrls(String name, Map<String, Object> request) {
        boolean v2 = name.endsWith("V2");
        String minutes = Services.str(request.get(v2 ? "expiryTime" : "expiryTimeInMins"));
        long expires = System.currentTimeMillis() / 1000 + Long.parseLong(minutes.isEmpty() ? "10" : minutes) * 60;
        List<Object> urls = new ArrayList<>();
        List<?> items = v2 ? (List<?>) request.getOrDefault("fileIds", List.of()) : StandInServer.list(request.get("metadataList"));
        for (Object item : items) {
            String id = v2 ? Services.str(item) : Services.str(((Map<?, ?>) item).get("id"));
            String path = "/files/" + id;
            String url = server.url() + path + "?expires=" + expires + "&signature=" + sign(path + expires);
            urls.add(v2 ? Map.of("field", id, "fileUrl", url) : url);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("status", "success");
        row.put("message", urls.size() + " signed URL(s)");
        row.put("response", urls);
        return Result.of(List.of(row));
    }

    /** GET of a signed URL: the stored file, when the signature holds and has not expired. */
    byte[] download(URI uri) {
        String path = uri.getPath();
        if (!path.contains("/files/")) throw new Refusal("404", "No such file");
        path = path.substring(path.indexOf("/files/"));
        Map<String, String> query = new HashMap<>();
        for (String pair : Services.str(uri.getQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String expires = Services.str(query.get("expires"));
        if (!sign(path + expires).equals(query.get("signature"))) throw new Refusal("403", "Signature does not match");
        if (Long.parseLong(expires) < System.currentTimeMillis() / 1000) throw new Refusal("403", "URL has expired");
        Map<String, Object> file = files.get(path.substring("/files/".length()));
        if (file == null) throw new Refusal("404", "No such file");
        return (byte[]) file.get("bytes");
    }

    /** DMSDELETEFILE: removes the files named, if they belong to the reference sent. */
    Result delete(Map<String, Object> request) {
        Object ids = request.getOrDefault("fileIds", request.get("FILE_IDS"));
        String refId = Services.str(request.get("refId"));
        int deleted = 0;
        for (Object id : ids instanceof List ? (List<?>) ids : List.of()) {
            Map<String, Object> file = files.get(Services.str(id));
            if (file != null && (refId.isEmpty() || refId.equals(((Map<?, ?>) file.get("meta")).get("refId")))) {
                files.remove(Services.str(id));
                deleted++;
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("status", deleted > 0 ? "SUCCESS" : "FAILURE");
        row.put("message", deleted + " file(s) deleted");
        return Result.of(List.of(row));
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return Crypto.toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String first(Object a, Object b) {
        return !Services.str(a).isEmpty() ? Services.str(a) : Services.str(b);
    }
}
