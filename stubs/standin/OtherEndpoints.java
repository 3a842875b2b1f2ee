// Part of the stand-in of the app's server (see StandInServer): the endpoints of chat, chatbot, trainings, downloads, lists, surveys and the other screens.
package standin;

import static standin.StandInServer.ok;
import static standin.StandInServer.reply;
import static standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Records live in data.json under "other": per user name (Chats with their Messages, Infos lists
 * per screen, Kurse, Gulp pages, Surveys, Advent …) plus "faq" (the chatbot's
 * answers). The disability status (getPelneFen/setPelneFen) is AccountEndpoints'. Everything a
 * call sets stays in memory.
 */
final class OtherEndpoints {
    private static final String W = "/Api/WebClient/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private OtherEndpoints() {
    }

    static void register(StandInServer s) {
        JsonObject other = s.data().getAsJsonObject("other");
        chat(s, other);
        chatbot(s, other);
        infos(s, other);
        courses(s, other);

        // Offers tabs: two HTML pages per LinkTyp; gulp:// links resolve to the user's own URL.
        s.on(W + "getGulpItem", (req, user) -> {
            JsonObject page = obj(rec(other, user), "Gulp").getAsJsonObject(str(req, "LinkTyp"));
            return page == null ? reply(-2, "Dieser Bereich ist für Sie nicht freigeschaltet.", null) : ok(page.deepCopy());
        });
        s.on(W + "getGULPLink", (req, user) -> {
            String link = str(obj(rec(other, user), "GulpLinks"), str(req, "Link"));
            if (link.isEmpty()) return reply(-2, "Dieser Link ist nicht verfügbar.", null);
            JsonObject o = new JsonObject();
            o.addProperty("Link", link);
            return ok(o);
        });

        // Works council web page and its external link.
        s.on(W + "getBRSeite", (req, user) -> {
            JsonObject o = new JsonObject();
            o.addProperty("HTMLContent", str(rec(other, user), "BRSeite"));
            return ok(o);
        });
        s.on(W + "getBRLink", (req, user) -> {
            JsonObject o = new JsonObject();
            o.addProperty("link", str(rec(other, user), "BRLink"));
            return ok(o);
        });

        // Surveys: state 1 = open (may take part), 2 = took part, 3 = declined.
        s.on(W + "getSurveyByID", (req, user) -> {
            JsonObject survey = obj(rec(other, user), "Surveys").getAsJsonObject(str(req, "SurveyID"));
            if (survey == null) return reply(-2, "Diese Umfrage ist nicht mehr verfügbar.", null);
            JsonObject o = survey.deepCopy();
            o.addProperty("tp_id", str(req, "SurveyID"));
            return ok(o);
        });
        s.on(W + "setSurveyState", (req, user) -> {
            JsonObject survey = obj(rec(other, user), "Surveys").getAsJsonObject(str(req, "srvid"));
            if (survey == null) return reply(-2, "Diese Umfrage ist nicht mehr verfügbar.", null);
            String state = str(req, "state");
            if (!state.equals("1") && !state.equals("3")) return reply(-2, "Ungültige Antwort.", null);
            int now = survey.get("state").getAsInt();
            // A survey answered from its task row stays in the task list until it reloads, so it may be declined
            // again; a decline takes any state and keeps the answer given.
            if (now != 1 && state.equals("1")) return reply(-2, "Sie haben diese Umfrage bereits beantwortet.", null);
            if (now == 1) survey.addProperty("state", state.equals("1") ? 2 : 3);
            return ok(null);
        });

        // Advent calendar: a door opens from its day on, if the year has something behind it.
        s.on(W + "V1/adventskalenderRedirect", (req, user) -> {
            JsonObject advent = obj(rec(other, user), "Advent");
            LocalDate day = LocalDate.parse(str(req, "Datum"), DAY);
            if (day.getYear() != advent.get("Year").getAsInt() || day.getMonthValue() != 12 || day.getDayOfMonth() > 24) {
                return reply(-2, "Diesen Tag gibt es im Adventskalender nicht.", null);
            }
            if (day.isAfter(LocalDate.now())) return reply(-2, "Dieses Türchen ist noch nicht geöffnet. Schauen Sie am " + str(req, "Datum") + " wieder vorbei!", null);
            String url = str(obj(advent, "Doors"), String.valueOf(day.getDayOfMonth()));
            if (url.isEmpty()) return reply(-2, "Hinter diesem Türchen ist leider nichts.", null);
            JsonObject o = new JsonObject();
            o.addProperty("Url", url);
            return ok(o);
        });
    }

    // ---- chat ----

    private static void chat(StandInServer s, JsonObject other) {
        // The conversations the user has, newest message last; only those with messages show.
        s.on(W + "getChatUebersichtListeV2", (req, user) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(rec(other, user), "Chats")) {
                JsonObject chat = e.getAsJsonObject();
                JsonArray messages = arr(chat, "Messages");
                if (messages.size() == 0) continue;
                JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
                int unread = 0;
                for (JsonElement m : messages) {
                    JsonObject msg = m.getAsJsonObject();
                    if (msg.get("isMine").getAsInt() == 0 && msg.get("isread").getAsInt() == 0) unread++;
                }
                JsonObject row = new JsonObject();
                row.addProperty("rcpt", str(chat, "rcpt"));
                row.addProperty("Name", str(chat, "Name"));
                row.addProperty("typ", 0);
                row.addProperty("Datum", str(last, "Datum"));
                row.addProperty("Text1", str(last, "Text1"));
                row.addProperty("msgtyp", last.get("msgtyp").getAsInt());
                row.addProperty("isDeleted", last.get("isDeleted").getAsInt());
                row.addProperty("badge", unread);
                list.add(row);
            }
            return ok(list("List", list));
        });
        s.on(W + "getListOfContactsForChatV2", (req, user) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(rec(other, user), "Chats")) {
                JsonObject chat = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("rcpt", str(chat, "rcpt"));
                row.addProperty("AnzeigeName", str(chat, "Name"));
                row.addProperty("typ", 0);
                row.addProperty("isNL", chat.get("isNL").getAsInt());
                row.addProperty("isAway", chat.get("isAway").getAsInt());
                row.addProperty("AwayToDate", str(chat, "AwayToDate"));
                row.addProperty("AwayAutoText", str(chat, "AwayAutoText"));
                list.add(row);
            }
            return ok(list("List", list));
        });
        // Reading a conversation marks the partner's messages read.
        s.on(W + "getChatListeV2", (req, user) -> {
            JsonObject mine = rec(other, user);
            JsonObject chat = findChat(mine, str(req, "rcpt"));
            if (chat == null) return reply(-2, "Diesen Gesprächspartner gibt es nicht.", null);
            JsonArray list = new JsonArray();
            for (JsonElement m : arr(chat, "Messages")) {
                JsonObject msg = m.getAsJsonObject().deepCopy();
                msg.remove("File");
                list.add(msg);
                m.getAsJsonObject().addProperty("isread", 1);
            }
            JsonObject o = list("List", list);
            JsonObject away = new JsonObject();
            away.addProperty("EnabledState", chat.get("isAway").getAsInt());
            away.addProperty("AwayToDate", str(chat, "AwayToDate"));
            away.addProperty("AwayAutoText", str(chat, "AwayAutoText"));
            o.add("oAway", away);
            o.addProperty("ChatUploadDisclaimerAccepted", mine.has("ChatUploadDisclaimerAccepted") ? mine.get("ChatUploadDisclaimerAccepted").getAsInt() : 0);
            return ok(o);
        });
        s.on(W + "sendChatV2", (req, user) -> {
            JsonObject chat = findChat(rec(other, user), str(req, "rcpt"));
            if (chat == null) return reply(-2, "Diesen Gesprächspartner gibt es nicht.", null);
            if (chat.get("isAway").getAsInt() == 1) return reply(-2, str(chat, "AwayAutoText"), null);
            if (str(req, "CText").trim().isEmpty()) return reply(-2, "Bitte geben Sie eine Nachricht ein.", null);
            arr(chat, "Messages").add(message(user, str(req, "CText")));
            return ok(null);
        });
        // Multipart: PostData plus the file (see multipart below), which arrives as Files[0].
        s.on(W + "sendChatWithFile", (req, user) -> {
            JsonObject chat = findChat(rec(other, user), str(req, "rcpt"));
            if (chat == null) return reply(-2, "Diesen Gesprächspartner gibt es nicht.", null);
            if (!"1".equals(str(rec(other, user), "ChatUploadDisclaimerAccepted"))) {
                return reply(-2, "Bitte stimmen Sie zuerst den Nutzungsbedingungen für Uploads zu.", null);
            }
            JsonArray files = arr(req, "Files");
            if (files.size() != 1 || str(files.get(0).getAsJsonObject(), "Data").isEmpty()) return reply(-2, "Es wurde keine Datei übertragen.", null);
            JsonObject file = files.get(0).getAsJsonObject();
            boolean image = !str(req, "file_typ").equals("1");
            JsonObject msg = message(user, str(req, "CText"));
            msg.addProperty("msgtyp", 3);
            msg.addProperty("file_type", image ? 2 : 1);
            msg.addProperty("filename", str(file, "FileName"));
            msg.addProperty("file_data", image ? str(file, "Data") : "");
            msg.addProperty("File", str(file, "Data"));
            arr(chat, "Messages").add(msg);
            return ok(null);
        });
        s.on(W + "GetFileV1", (req, user) -> {
            JsonObject msg = findMessage(rec(other, user), str(req, "FileID"));
            if (msg == null || str(msg, "File").isEmpty() || msg.get("isDeleted").getAsInt() == 1) {
                return reply(-2, "Die Datei ist nicht mehr verfügbar.", null);
            }
            JsonObject o = new JsonObject();
            o.addProperty("file", str(msg, "File"));
            o.addProperty("filename", str(msg, "filename"));
            return ok(o);
        });
        s.on(W + "DeleteMessageV1", (req, user) -> {
            JsonObject msg = findMessage(rec(other, user), str(req, "MessageId"));
            if (msg == null || msg.get("isMine").getAsInt() != 1 || msg.get("isAutoAnswer").getAsInt() == 1) {
                return reply(-2, "Sie können nur Ihre eigenen Nachrichten löschen.", null);
            }
            msg.addProperty("isDeleted", 1);
            msg.addProperty("Text1", "Diese Nachricht wurde gelöscht.");
            msg.remove("File");
            msg.addProperty("file_data", "");
            return ok(null);
        });
        s.on(W + "setUploadDisclaimerAccept", (req, user) -> {
            rec(other, user).addProperty("ChatUploadDisclaimerAccepted", 1);
            return ok(null);
        });
    }

    private static JsonObject message(JsonObject user, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", UUID.randomUUID().toString());
        msg.addProperty("Datum", LocalDateTime.now().format(STAMP));
        msg.addProperty("Text1", text);
        msg.addProperty("isMine", 1);
        msg.addProperty("isread", 0);
        msg.addProperty("isAutoAnswer", 0);
        msg.addProperty("OriginalSender", str(user.getAsJsonObject("Login"), "userName"));
        msg.addProperty("msgtyp", 0);
        msg.addProperty("file_type", 0);
        msg.addProperty("file_data", "");
        msg.addProperty("filename", "");
        msg.addProperty("isDeleted", 0);
        return msg;
    }

    private static JsonObject findChat(JsonObject mine, String rcpt) {
        for (JsonElement e : arr(mine, "Chats")) {
            if (str(e.getAsJsonObject(), "rcpt").equals(rcpt)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject findMessage(JsonObject mine, String id) {
        for (JsonElement e : arr(mine, "Chats")) {
            for (JsonElement m : arr(e.getAsJsonObject(), "Messages")) {
                if (str(m.getAsJsonObject(), "id").equals(id)) return m.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The fields of a multipart/form-data body; the parts named "file" go into PostData's JSON as
     * Files [{FileName, Data (Base64)}], so the handler gets the upload with the request.
     */
    static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        JsonArray files = new JsonArray();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = between(headers, "name=\"");
            String fileName = between(headers, "filename=\"");
            if (fileName == null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                JsonObject file = new JsonObject();
                file.addProperty("FileName", fileName);
                file.addProperty("Data", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.ISO_8859_1)));
                files.add(file);
            }
        }
        String post = fields.get("PostData");
        if (post != null && files.size() > 0) {
            String b64 = post.replace("_", "/").replace("-", "+").replace("!", "=").replaceAll("\\s", "");
            JsonObject request = JsonParser.parseString(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8)).getAsJsonObject();
            request.add("Files", files);
            fields.put("PostData", Base64.getEncoder().encodeToString(request.toString().getBytes(StandardCharsets.UTF_8))
                    .replace("/", "_").replace("+", "-").replace("=", "!"));
        }
        return fields;
    }

    private static String between(String headers, String start) {
        int i = headers.indexOf(start);
        return i < 0 ? null : headers.substring(i + start.length(), headers.indexOf('"', i + start.length()));
    }

    // ---- chatbot ----

    private static void chatbot(StandInServer s, JsonObject other) {
        // With the help switched off, empty ids ask the user to switch it on.
        s.on(W + "createChatbotSession", (req, user) -> {
            JsonObject mine = rec(other, user);
            return ok(helpState(mine) == 1 ? newChatbotSession(mine) : ids("", ""));
        });
        s.on(W + "getChatbotResponseV1", (req, user) -> {
            JsonObject session = obj(rec(other, user), "ChatbotSessions").getAsJsonObject(str(req, "ChatID"));
            if (session == null || !str(session, "ChatInternalID").equals(str(req, "ChatInternalID"))) {
                return reply(-2, "Ihre Chatbot-Sitzung ist abgelaufen. Bitte öffnen Sie den Chatbot erneut.", null);
            }
            String question = str(req, "Question").toLowerCase(Locale.GERMAN);
            JsonArray list = new JsonArray();
            for (JsonElement e : other.getAsJsonArray("faq")) {
                JsonObject faq = e.getAsJsonObject();
                for (JsonElement word : faq.getAsJsonArray("Stichworte")) {
                    if (question.contains(word.getAsString())) {
                        JsonObject row = faq.deepCopy();
                        row.remove("Stichworte");
                        list.add(row);
                        break;
                    }
                }
            }
            arr(session, "Fragen").add(str(req, "Question"));
            JsonObject o = ids(str(req, "ChatID"), str(session, "ChatInternalID"));
            o.add("List", list);
            return ok(o);
        });
        s.on(W + "answerClick", (req, user) -> {
            JsonObject session = obj(rec(other, user), "ChatbotSessions").getAsJsonObject(str(req, "ChatID"));
            if (session == null) return reply(-2, "Ihre Chatbot-Sitzung ist abgelaufen.", null);
            arr(session, "Klicks").add(str(req, "QuestionID"));
            return ok(null);
        });
        s.on(W + "getChatbotHelpState", (req, user) -> {
            JsonObject o = new JsonObject();
            o.addProperty("State", helpState(rec(other, user)));
            return ok(o);
        });
        s.on(W + "setChatbotHelpState", (req, user) -> {
            String state = str(req, "State");
            if (!state.equals("0") && !state.equals("1")) return reply(-2, "Ungültiger Wert.", null);
            JsonObject mine = rec(other, user);
            mine.addProperty("ChatbotHelpState", Integer.parseInt(state));
            return ok(state.equals("1") ? newChatbotSession(mine) : ids("", ""));
        });
    }

    private static int helpState(JsonObject mine) {
        return mine.has("ChatbotHelpState") ? mine.get("ChatbotHelpState").getAsInt() : 0;
    }

    private static JsonObject newChatbotSession(JsonObject mine) {
        String chatId = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.addProperty("ChatInternalID", UUID.randomUUID().toString());
        obj(mine, "ChatbotSessions").add(chatId, session);
        return ids(chatId, str(session, "ChatInternalID"));
    }

    private static JsonObject ids(String chatId, String internalId) {
        JsonObject o = new JsonObject();
        o.addProperty("ChatID", chatId);
        o.addProperty("ChatInternalID", internalId);
        return o;
    }

    // ---- info lists and their items ----

    private static void infos(StandInServer s, JsonObject other) {
        String[][] lists = {
                {"Weiterbildung", "getWeiterbildungsListeV2", "getWeiterbildungsItemV2"},
                {"Sicherheit", "getArbeitsSicherheitsListeV2", null},
                {"Europa", "getArbeitenInEuropaListeV2", "getArbeitenInEuropaItemV2"},
                {"Sozial", "getSocialAffairsListeV2", "getSocialAffairsItemV2"},
                {"Betriebsrat", "getBetriebsratListeV2", "getBetriebsratItemV2"},
                {"CareCenter", "getEmployeeCareCenterV2", null},
        };
        for (String[] l : lists) {
            // The rows of one category (typ); the full text (Detail) only comes with the item.
            s.on(W + l[1], (req, user) -> {
                JsonArray list = new JsonArray();
                for (JsonElement e : arr(obj(rec(other, user), "Infos"), l[0])) {
                    if (!str(e.getAsJsonObject(), "typ").equals(str(req, "typ"))) continue;
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    row.remove("Detail");
                    list.add(row);
                }
                return ok(list("List", list));
            });
            if (l[2] == null) continue;
            s.on(W + l[2], (req, user) -> {
                for (JsonElement e : arr(obj(rec(other, user), "Infos"), l[0])) {
                    if (str(e.getAsJsonObject(), "id").equals(str(req, "sID"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("htmlContent", str(e.getAsJsonObject(), "Detail"));
                        // A training that is a course (under Kurse) brings its module and download counts.
                        JsonObject course = obj(rec(other, user), "Kurse").getAsJsonObject(str(req, "sID"));
                        if (l[0].equals("Weiterbildung") && course != null) {
                            o.addProperty("lCountMod", arr(course, "Module").size());
                            o.addProperty("lCountDL", arr(course, "Downloads").size());
                        }
                        return ok(o);
                    }
                }
                return reply(-2, "Dieser Beitrag ist nicht mehr verfügbar.", null);
            });
        }
    }

    // ---- courses: modules with questions, downloads ----

    private static void courses(StandInServer s, JsonObject other) {
        s.on(W + "getModulesForKursV1", (req, user) -> {
            JsonObject mine = rec(other, user);
            JsonObject course = obj(mine, "Kurse").getAsJsonObject(str(req, "ID"));
            if (course == null) return reply(-2, "Diesen Kurs gibt es nicht.", null);
            JsonObject stats = obj(mine, "Statistik");
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(course, "Module")) {
                JsonObject module = e.getAsJsonObject();
                JsonObject row = module.deepCopy();
                row.remove("Fragen");
                row.remove("fragen_modus");
                int right = 0;
                int wrong = 0;
                for (JsonElement q : arr(module, "Fragen")) {
                    String key = str(req, "ID") + "/" + str(module, "id") + "/" + str(q.getAsJsonObject(), "id");
                    if (stats.has(key)) {
                        if (stats.get(key).getAsInt() == 1) right++;
                        else wrong++;
                    }
                }
                row.addProperty("count_fragen", arr(module, "Fragen").size());
                row.addProperty("anz_richtig", right);
                row.addProperty("anz_falsch", wrong);
                list.add(row);
            }
            return ok(list("ListModules", list));
        });
        s.on(W + "getFragenForModulV1", (req, user) -> {
            JsonObject module = module(rec(other, user), str(req, "KursID"), str(req, "ModulID"));
            if (module == null || module.get("isenabled").getAsInt() != 1) return reply(-2, "Dieses Modul ist noch nicht freigeschaltet.", null);
            JsonObject o = list("List", arr(module, "Fragen").deepCopy());
            o.addProperty("fragen_modus", module.get("fragen_modus").getAsInt());
            return ok(o);
        });
        // The last answer to a question counts.
        s.on(W + "setStatistikForFrageV1", (req, user) -> {
            JsonObject mine = rec(other, user);
            JsonObject module = module(mine, str(req, "KursID"), str(req, "ModulID"));
            if (module == null) return reply(-2, "Dieses Modul gibt es nicht.", null);
            for (JsonElement q : arr(module, "Fragen")) {
                if (str(q.getAsJsonObject(), "id").equals(str(req, "FragenID"))) {
                    obj(mine, "Statistik").addProperty(str(req, "KursID") + "/" + str(req, "ModulID") + "/" + str(req, "FragenID"),
                            str(req, "right").equals("1") ? 1 : 0);
                    return ok(null);
                }
            }
            return reply(-2, "Diese Frage gibt es nicht.", null);
        });
        s.on(W + "getDownloadsForKursV1", (req, user) -> {
            JsonObject course = obj(rec(other, user), "Kurse").getAsJsonObject(str(req, "ID"));
            if (course == null) return reply(-2, "Diesen Kurs gibt es nicht.", null);
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(course, "Downloads")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("sizeinByte", Base64.getDecoder().decode(str(row, "Data")).length);
                row.remove("Data");
                list.add(row);
            }
            return ok(list("ListDownloads", list));
        });
        s.on(W + "getKursDownloadV1", (req, user) -> {
            for (Map.Entry<String, JsonElement> c : obj(rec(other, user), "Kurse").entrySet()) {
                for (JsonElement e : arr(c.getValue().getAsJsonObject(), "Downloads")) {
                    JsonObject d = e.getAsJsonObject();
                    if (str(d, "id").equals(str(req, "ID")) && str(d, "typ").equals(str(req, "typ"))) {
                        if (d.get("isenabled").getAsInt() != 1) return reply(-2, "Diese Datei ist noch nicht freigegeben.", null);
                        JsonObject o = new JsonObject();
                        o.addProperty("FileName", str(d, "filename"));
                        o.addProperty("file", str(d, "Data"));
                        return ok(o);
                    }
                }
            }
            return reply(-2, "Diese Datei gibt es nicht.", null);
        });
    }

    private static JsonObject module(JsonObject mine, String courseId, String moduleId) {
        JsonObject course = obj(mine, "Kurse").getAsJsonObject(courseId);
        for (JsonElement e : course == null ? new JsonArray() : arr(course, "Module")) {
            if (str(e.getAsJsonObject(), "id").equals(moduleId)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- records ----

    /** The user's record under "other", made empty on first use. */
    private static JsonObject rec(JsonObject other, JsonObject user) {
        return obj(other, str(user, "UserName"));
    }

    private static JsonObject obj(JsonObject parent, String name) {
        if (!parent.has(name)) parent.add(name, new JsonObject());
        return parent.getAsJsonObject(name);
    }

    private static JsonArray arr(JsonObject parent, String name) {
        if (!parent.has(name)) parent.add(name, new JsonArray());
        return parent.getAsJsonArray(name);
    }

    private static JsonObject list(String name, JsonArray list) {
        JsonObject o = new JsonObject();
        o.add(name, list);
        return o;
    }
}
