// Part of the stand-in of the app's server (see StandInServer): the endpoints of home, news, tasks, absences, advance payments, payslips, time account, contacts, links, offers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * Records per user under "home" in data.json: Homepage (flags sent as they are), News, Tasks,
 * Absences, Advances (+ AdvanceLimit), Payslips, TimeAccount, Contacts, Links, OnboardingVideos (ID,
 * Name, URL, Read: seen through setItemRead, as are an assignment's onboarding documents and videos); shared: AbsenceReasons
 * and TextByTyp. A news item or task counts as unread until it is read; hidden news (State "2") and
 * done or removed tasks (State "2"/"3") leave their lists.
 */
final class HomeEndpoints {
    private static final int ABSENCE_PAGE = 10;

    private HomeEndpoints() {
    }

    static void register(StandInServer s) {
        s.on("/Api/WebClient/getHomepageInfoV5", (rq, user) -> homepage(s, user, home(s, user)));
        s.on("/Api/Allgemein/setItemRead", (rq, user) -> {
            String id = StandInServer.str(rq, "Hash");
            JsonObject video = find(list(home(s, user), "OnboardingVideos"), "ID", id);
            if (video == null) {
                video = ShiftEndpoints.onboardingDoc(s, user, id);
            }
            if (!"OnboadingVideo".equals(StandInServer.str(rq, "Modul")) || video == null) {
                return StandInServer.reply(-2, "Dieser Eintrag ist nicht bekannt.", null);
            }
            video.addProperty("Read", true);
            return StandInServer.ok(null);
        });
        s.on("/Api/WebClient/getAktuellesListeV4", (rq, user) -> newsList(home(s, user), false));
        s.on("/Api/WebClient/getAktuellesAusgeblendetListeV1", (rq, user) -> newsList(home(s, user), true));
        s.on("/Api/WebClient/setAktuellesStateV1", (rq, user) ->
                setState(list(home(s, user), "News"), rq.getAsJsonArray("ListAktuelles"), StandInServer.str(rq, "State")));
        s.on("/Api/WebClient/getNewsItemV2", (rq, user) -> {
            JsonObject item = find(list(home(s, user), "News"), "aufgabenid", StandInServer.str(rq, "AktuellesID"));
            if (item == null) {
                return StandInServer.reply(1, "Diese Nachricht gibt es nicht mehr.", null);
            }
            item.addProperty("Read", true);
            return html(StandInServer.str(item, "Html"));
        });
        s.on("/Api/WebClient/getTextByTyp", (rq, user) -> {
            JsonObject texts = s.data().getAsJsonObject("home").getAsJsonObject("TextByTyp");
            String typ = StandInServer.str(rq, "AktuellesTyp");
            return texts.has(typ) ? html(StandInServer.str(texts, typ)) : StandInServer.reply(1, "Kein Text vorhanden.", null);
        });
        s.on("/Api/WebClient/getAufgabenListeV4", (rq, user) -> taskList(s, user, home(s, user)));
        s.on("/Api/WebClient/getAufgabenAusgeblendetListeV1", (rq, user) -> hiddenTasks(home(s, user)));
        s.on("/Api/WebClient/setAufgabenStateV1", (rq, user) ->
                setState(list(home(s, user), "Tasks"), rq.getAsJsonArray("ListAufgaben"), StandInServer.str(rq, "State")));
        s.on("/Api/WebClient/V1/getAbwesenheitsListReload", (rq, user) -> absenceList(home(s, user), rq));
        s.on("/Api/WebClient/V1/getAbwesenheitAntragsTypenV2", (rq, user) -> {
            JsonObject obj = new JsonObject();
            obj.add("List", s.data().getAsJsonObject("home").getAsJsonArray("AbsenceReasons").deepCopy());
            return StandInServer.ok(obj);
        });
        s.on("/Api/WebClient/editAbwesenheitenV2", (rq, user) -> editAbsence(s, home(s, user), rq));
        s.on("/Api/WebClient/V1/setStornoAbwesenheitV2", (rq, user) -> cancelAbsence(home(s, user), rq));
        s.on("/Api/WebClient/getAbschlagList", (rq, user) -> {
            JsonObject obj = new JsonObject();
            obj.add("List", list(home(s, user), "Advances").deepCopy());
            return StandInServer.ok(obj);
        });
        s.on("/Api/WebClient/setAbschlag", (rq, user) -> requestAdvance(home(s, user), rq));
        s.on("/Api/Allgemein/getEntgeltabrechnungenByYearMobileV3", (rq, user) -> payslipList(home(s, user), rq));
        s.on("/Api/Allgemein/getEntgeltAbrechnungByAPPV3", (rq, user) -> payslip(home(s, user), user, rq));
        s.on("/Api/WebClient/V1/getZeitundUrlaubskontoV2", (rq, user) -> timeAccount(home(s, user)));
        s.on("/Api/WebClient/V1/getKontaktListeV2", (rq, user) -> {
            JsonObject contacts = home(s, user).getAsJsonObject("Contacts");
            return StandInServer.ok(contacts == null ? new JsonObject() : contacts.deepCopy());
        });
        s.on("/Api/WebClient/V1/getLinksListeV2", (rq, user) -> {
            JsonObject obj = new JsonObject();
            obj.add("List", list(home(s, user), "Links").deepCopy());
            return StandInServer.ok(obj);
        });
    }

    // ---- data ----

    /** The user's record under "home" (made empty if the user has none). */
    static JsonObject home(StandInServer s, JsonObject user) {
        JsonObject all = s.data().getAsJsonObject("home");
        String name = StandInServer.str(user, "UserName");
        if (!all.has(name)) {
            all.add(name, new JsonObject());
        }
        return all.getAsJsonObject(name);
    }

    private static JsonArray list(JsonObject home, String key) {
        if (!home.has(key)) {
            home.add(key, new JsonArray());
        }
        return home.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (StandInServer.str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.GERMANY).format(new Date());
    }

    private static JsonObject html(String html) {
        JsonObject obj = new JsonObject();
        obj.addProperty("htmlContent", html);
        return StandInServer.ok(obj);
    }

    // ---- home, news, tasks ----

    /**
     * Homepage flags as stored, with the counts, the first open survey, the unread partner chat
     * messages, the first unseen onboarding video and the unread landing pages (lp) computed.
     */
    static JsonObject homepage(StandInServer s, JsonObject user, JsonObject home) {
        JsonObject obj = home.has("Homepage") ? home.getAsJsonObject("Homepage").deepCopy() : new JsonObject();
        int news = 0, newNews = 0, tasks = 0, newTasks = 0;
        for (JsonElement e : list(home, "News")) {
            JsonObject item = e.getAsJsonObject();
            if (!"2".equals(StandInServer.str(item, "State"))) {
                if (news < 3) {
                    obj.addProperty("AktuellesText" + (news + 1), StandInServer.str(item, "Text1"));
                }
                news++;
                newNews += flag(item, "Read") ? 0 : 1;
            }
        }
        for (JsonElement e : list(home, "Tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (task.has("typ") && !isDone(task) && !surveyClosed(s, user, task)) {
                tasks++;
                newTasks += flag(task, "Read") ? 0 : 1;
            }
        }
        obj.add("srv", new JsonObject());
        obj.addProperty("AnzahlAufgaben", tasks);
        obj.addProperty("AnzahlAktuelles", news);
        obj.addProperty("NewNewsCount", newNews);
        obj.addProperty("NewAufgabenCount", newTasks);
        obj.addProperty("NewBadgeCountTotal", newNews + newTasks);
        JsonElement other = s.data().getAsJsonObject("other").get(StandInServer.str(user, "UserName"));
        JsonObject mine = other != null && other.isJsonObject() ? other.getAsJsonObject() : new JsonObject();
        String survey = "";
        if (mine.has("Surveys")) {
            for (java.util.Map.Entry<String, JsonElement> e : mine.getAsJsonObject("Surveys").entrySet()) {
                if (survey.isEmpty() && "1".equals(StandInServer.str(e.getValue().getAsJsonObject(), "state"))) {
                    survey = e.getKey();
                }
            }
        }
        obj.addProperty("SurveyID", survey);
        int unread = 0;
        for (JsonElement chat : mine.has("Chats") ? mine.getAsJsonArray("Chats") : new JsonArray()) {
            for (JsonElement m : list(chat.getAsJsonObject(), "Messages")) {
                JsonObject msg = m.getAsJsonObject();
                unread += "0".equals(StandInServer.str(msg, "isMine")) && "0".equals(StandInServer.str(msg, "isread")) ? 1 : 0;
            }
        }
        obj.addProperty("ChatBadge", unread);
        JsonObject video = null;
        for (JsonElement e : list(home, "OnboardingVideos")) {
            if (video == null && !flag(e.getAsJsonObject(), "Read")) {
                video = e.getAsJsonObject();
            }
        }
        obj.addProperty("OnBoardingVideoID", video == null ? "" : StandInServer.str(video, "ID"));
        obj.addProperty("OnBoardingVideoURL", video == null ? "" : StandInServer.str(video, "URL"));
        obj.addProperty("OnBoardingVideoName", video == null ? "" : StandInServer.str(video, "Name"));
        obj.add("lp", AccountEndpoints.unreadLandingPages(s, user));
        return StandInServer.ok(obj);
    }

    /** Visible news (newest first, as stored), or the hidden ones for the restore dialog. */
    private static JsonObject newsList(JsonObject home, boolean hidden) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(home, "News")) {
            JsonObject item = e.getAsJsonObject();
            if ("2".equals(StandInServer.str(item, "State")) == hidden) {
                JsonObject row = item.deepCopy();
                row.remove("Html");
                if (hidden) {
                    row.addProperty("cChecked", 0);
                }
                rows.add(row);
            }
        }
        if (rows.size() == 0 && !hidden) {
            JsonObject row = new JsonObject();
            row.addProperty("typ", -2);
            row.addProperty("Text1", "Zurzeit gibt es keine Neuigkeiten.");
            rows.add(row);
        }
        JsonObject obj = new JsonObject();
        obj.add("List", rows);
        return StandInServer.ok(obj);
    }

    private static boolean isDone(JsonObject task) {
        String state = StandInServer.str(task, "State");
        return state.equals("2") || state.equals("3");
    }

    /** A survey task (one with a tp_id) is open only while its survey is (state 1). */
    private static boolean surveyClosed(StandInServer s, JsonObject user, JsonObject task) {
        JsonElement other = s.data().getAsJsonObject("other").get(StandInServer.str(user, "UserName"));
        JsonElement surveys = other != null && other.isJsonObject() ? other.getAsJsonObject().get("Surveys") : null;
        JsonElement survey = surveys != null ? surveys.getAsJsonObject().get(StandInServer.str(task, "tp_id")) : null;
        return survey != null && !"1".equals(StandInServer.str(survey.getAsJsonObject(), "state"));
    }

    /** Open tasks (a survey task while its survey is open); header rows (no typ) only while a task follows them. */
    private static JsonObject taskList(StandInServer s, JsonObject user, JsonObject home) {
        JsonArray rows = new JsonArray();
        JsonObject header = null;
        for (JsonElement e : list(home, "Tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (!task.has("typ")) {
                header = task;
            } else if (!isDone(task) && !surveyClosed(s, user, task)) {
                if (header != null) {
                    rows.add(header.deepCopy());
                    header = null;
                }
                rows.add(task.deepCopy());
            }
        }
        if (rows.size() == 0) {
            JsonObject row = new JsonObject();
            row.addProperty("Text1", "Sie haben keine offenen Aufgaben.");
            rows.add(row);
        }
        JsonObject obj = new JsonObject();
        obj.add("List", rows);
        return StandInServer.ok(obj);
    }

    /** Done or removed tasks, for the dialog that shows them again. */
    private static JsonObject hiddenTasks(JsonObject home) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(home, "Tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (task.has("typ") && isDone(task)) {
                JsonObject row = task.deepCopy();
                row.addProperty("Datum", StandInServer.str(task, "VonBis"));
                row.addProperty("cChecked", 0);
                rows.add(row);
            }
        }
        JsonObject obj = new JsonObject();
        obj.add("List", rows);
        return StandInServer.ok(obj);
    }

    /** State "1": read (and shown again); "2"/"3": hidden, done or removed. */
    private static JsonObject setState(JsonArray items, JsonArray ids, String state) {
        if (ids == null || ids.size() == 0 || !(state.equals("1") || state.equals("2") || state.equals("3"))) {
            return StandInServer.reply(1, "Es wurde kein Eintrag ausgewählt.", null);
        }
        for (JsonElement id : ids) {
            JsonObject item = find(items, "aufgabenid", id.getAsString());
            if (item != null) {
                item.addProperty("State", state);
                if (state.equals("1")) {
                    item.addProperty("Read", true);
                }
            }
        }
        return StandInServer.ok(null);
    }

    // ---- absences ----

    /** Page N holds the first N pages (the app replaces its list with each reply). */
    private static JsonObject absenceList(JsonObject home, JsonObject rq) {
        JsonArray all = list(home, "Absences");
        int page = Math.max(1, rq.has("Count") ? rq.get("Count").getAsInt() : 1);
        JsonArray rows = new JsonArray();
        for (int i = 0; i < all.size() && i < page * ABSENCE_PAGE; i++) {
            rows.add(all.get(i).deepCopy());
        }
        if (all.size() == 0) {
            JsonObject row = new JsonObject();
            row.addProperty("Status", "-1");
            row.addProperty("aText", "Sie haben noch keine Abwesenheiten beantragt.");
            rows.add(row);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("isEnd", page * ABSENCE_PAGE >= all.size() ? "1" : "0");
        obj.add("List", rows);
        return StandInServer.ok(obj);
    }

    private static JsonObject editAbsence(StandInServer s, JsonObject home, JsonObject rq) throws Exception {
        JsonObject data = JsonParser.parseString(StandInServer.str(rq, "Data")).getAsJsonObject();
        JsonObject reason = find(s.data().getAsJsonObject("home").getAsJsonArray("AbsenceReasons"), "ID", StandInServer.str(data, "grund_id"));
        String von = StandInServer.str(data, "von");
        String bis = StandInServer.str(data, "bis");
        if (reason == null) {
            return StandInServer.reply(1, "Bitte wählen Sie einen Grund aus.", null);
        }
        if (von.length() < 8 || bis.length() < 8 || von.compareTo(bis) > 0) {
            return StandInServer.reply(1, "Der Zeitraum ist ungültig.", null);
        }
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMANY);
        SimpleDateFormat out = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        JsonArray absences = list(home, "Absences");
        JsonObject row = new JsonObject();
        row.addProperty("id", "AB-" + (absences.size() + 1) + "-" + von.substring(0, 8));
        row.addProperty("aText", StandInServer.str(reason, "eWebName"));
        row.addProperty("aVon", out.format(in.parse(von)));
        row.addProperty("aBis", out.format(in.parse(bis)));
        row.addProperty("aStatus", "beantragt");
        row.addProperty("aStatusColorHexNB", "FFB511");
        row.addProperty("aTextColorHexNB", "0F1941");
        row.addProperty("Status", "1");
        row.addProperty("herkunft", "A");
        row.addProperty("IsRs", 1);
        row.addProperty("CanStorno", 1);
        row.addProperty("Bemerkung", StandInServer.str(data, "zusaetzlichertext"));
        row.addProperty("Tage", 1 + (int) ((in.parse(bis.substring(0, 8) + "000000").getTime()
                - in.parse(von.substring(0, 8) + "000000").getTime() + 3_600_000L) / 86_400_000L));
        JsonArray updated = new JsonArray();
        updated.add(row);
        updated.addAll(absences);
        home.add("Absences", updated);
        return StandInServer.reply(0, "Ihr Antrag wurde übermittelt. Sie erhalten eine Nachricht, sobald er bearbeitet ist.", null);
    }

    private static JsonObject cancelAbsence(JsonObject home, JsonObject rq) {
        JsonObject row = find(list(home, "Absences"), "id", StandInServer.str(rq, "AbwesenheitID"));
        if (row == null) {
            return StandInServer.reply(1, "Diese Abwesenheit gibt es nicht.", null);
        }
        if (StandInServer.str(row, "CanStorno").equals("0") || !row.has("CanStorno")) {
            return StandInServer.reply(1, "Diese Abwesenheit kann nicht mehr storniert werden.", null);
        }
        row.addProperty("aStatus", "storniert");
        row.addProperty("aStatusColorHexNB", "E74536");
        row.addProperty("Status", "3");
        row.addProperty("IsRs", 0);
        row.addProperty("CanStorno", 0);
        return StandInServer.reply(0, "Die Abwesenheit wurde storniert.", null);
    }

    // ---- advance payments ----

    private static JsonObject requestAdvance(JsonObject home, JsonObject rq) {
        int amount;
        try {
            amount = Integer.parseInt(StandInServer.str(rq, "wert").replace("€", "").trim());
        } catch (NumberFormatException e) {
            return StandInServer.reply(1, "Bitte wählen Sie einen Betrag aus.", null);
        }
        JsonArray advances = list(home, "Advances");
        String month = today("MM.yyyy");
        int sum = amount;
        for (JsonElement e : advances) {
            JsonObject a = e.getAsJsonObject();
            if (StandInServer.str(a, "beantragtdatum").endsWith(month)) {
                sum += Integer.parseInt(StandInServer.str(a, "wert").replace("€", "").trim());
            }
        }
        int limit = home.has("AdvanceLimit") ? home.get("AdvanceLimit").getAsInt() : 0;
        if (amount <= 0 || sum > limit) {
            return StandInServer.reply(1, "Der Betrag übersteigt Ihren verfügbaren Abschlag von " + limit + " € in diesem Monat.", null);
        }
        JsonObject row = new JsonObject();
        row.addProperty("wert", amount + " €");
        row.addProperty("beantragtdatum", today("dd.MM.yyyy"));
        JsonArray updated = new JsonArray();
        updated.add(row);
        updated.addAll(advances);
        home.add("Advances", updated);
        return StandInServer.reply(0, "Ihr Abschlag über " + amount + " € wurde beantragt.", null);
    }

    // ---- payslips ----

    private static JsonObject payslipList(JsonObject home, JsonObject rq) {
        String year = StandInServer.str(rq, "jahr");
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(home, "Payslips")) {
            if (StandInServer.str(e.getAsJsonObject(), "yyyy").equals(year)) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("typ", "1");
                row.addProperty("aMonat", Integer.parseInt(StandInServer.str(row, "mm")));
                rows.add(row);
            }
        }
        if (rows.size() == 0) {
            JsonObject row = new JsonObject();
            row.addProperty("typ", "-2");
            row.addProperty("description", "Für " + year + " liegen keine Entgeltabrechnungen vor.");
            rows.add(row);
        }
        JsonObject obj = new JsonObject();
        obj.add("List", rows);
        return StandInServer.ok(obj);
    }

    /** tp 1 needs the login password; tp 2 is the session token itself (checked by the server). */
    private static JsonObject payslip(JsonObject home, JsonObject user, JsonObject rq) {
        if (!"2".equals(StandInServer.str(rq, "tp")) && !StandInServer.str(user, "Password").equals(StandInServer.str(rq, "password"))) {
            return StandInServer.reply(1, "Das Passwort ist falsch.", null);
        }
        JsonObject slip = find(list(home, "Payslips"), "ArchivID", StandInServer.str(rq, "ArchivID"));
        if (slip == null || !StandInServer.str(slip, "ArcGUID").equals(StandInServer.str(rq, "ArcGUID"))) {
            return StandInServer.reply(1, "Das Dokument wurde nicht gefunden.", null);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("file", Base64.getEncoder().encodeToString(pdf(StandInServer.str(slip, "description"))));
        obj.addProperty("filename", "Entgeltabrechnung_" + StandInServer.str(slip, "yyyy") + "_" + StandInServer.str(slip, "mm") + ".pdf");
        return StandInServer.ok(obj);
    }

    /** A one-page PDF showing the line (ASCII only), with a correct cross-reference table. */
    static byte[] pdf(String line) {
        String text = line.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 14 Tf 56 780 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- time account ----

    /** Vacation taken is the sum of the days of the vacation absences that are not cancelled. */
    private static JsonObject timeAccount(JsonObject home) {
        JsonObject account = home.getAsJsonObject("TimeAccount");
        if (account == null) {
            return StandInServer.reply(1, "Für Sie wird kein Zeitkonto geführt.", null);
        }
        JsonObject obj = new JsonObject();
        for (String key : new String[] {"Zeitkonto_SaldoAlt", "Zeitkonto_ZuglfdM", "Zeitkonto_AbglfdM", "Zeitkonto_SaldoNeu"}) {
            obj.addProperty(key, StandInServer.str(account, key));
        }
        if (!account.has("TarifUrlaub_AnspruchLfdJahr")) {
            return StandInServer.reply(610, "Für Ihren Einsatz wird kein Urlaubskonto geführt.", obj);
        }
        double taken = 0;
        for (JsonElement e : list(home, "Absences")) {
            JsonObject a = e.getAsJsonObject();
            if (StandInServer.str(a, "aText").equals("Urlaub") && !StandInServer.str(a, "Status").equals("3") && a.has("Tage")) {
                taken += a.get("Tage").getAsDouble();
            }
        }
        for (String kind : new String[] {"TarifUrlaub_", "BehindUrlaub_"}) {
            double rest = account.has(kind + "RestVorjahr") ? account.get(kind + "RestVorjahr").getAsDouble() : 0;
            double claim = account.has(kind + "AnspruchLfdJahr") ? account.get(kind + "AnspruchLfdJahr").getAsDouble() : 0;
            double got = kind.equals("TarifUrlaub_") ? taken : 0;
            obj.addProperty(kind + "RestVorjahr", days(rest));
            obj.addProperty(kind + "AnspruchLfdJahr", days(claim));
            obj.addProperty(kind + "ErhaltenLFDJahr", days(got));
            obj.addProperty(kind + "ResturlaubGes", days(rest + claim - got));
        }
        return StandInServer.ok(obj);
    }

    private static String days(double d) {
        return String.format(Locale.GERMANY, "%.1f", d);
    }
}
