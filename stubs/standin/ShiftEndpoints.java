// Part of the stand-in of the app's server (see StandInServer): the endpoints of shifts, availability, timesheets, bookings, assignments.
package standin;

import static standin.StandInServer.ok;
import static standin.StandInServer.reply;
import static standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.UUID;

/**
 * Records under "shifts" → user name: ownShifts and openShifts (shift objects), availability,
 * assignments (with shift codes, order references, addresses, documents, onboarding documents and videos) and bookings (cBuchung
 * fields plus EinsatzID). Dates in data.json are given as "day" (offset from today) and become
 * yyyyMMdd "date" when a user's records are first used; booking and availability times of four
 * digits (HHmm) get that date in front.
 */
final class ShiftEndpoints {
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Locale DE = Locale.GERMAN;

    private ShiftEndpoints() {
    }

    static void register(StandInServer s) {
        // ---- shift planning ----
        s.on("/Api/WebClient/getSchichtUebersichtV4", (rq, u) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(s, u, "ownShifts")) {
                if (inRange(str(e.getAsJsonObject(), "date"), rq)) list.add(shiftOut(e.getAsJsonObject(), 0));
            }
            return ok(withList(list));
        });
        s.on("/Api/WebClient/getUnRecognizedShiftsV4", (rq, u) -> ok(withList(unconfirmedShifts(s, u))));
        s.on("/Api/WebClient/getOpenShiftsV4", (rq, u) -> ok(withList(openShifts(s, u))));
        s.on("/Api/WebClient/getShiftV1", (rq, u) -> {
            JsonArray list = new JsonArray();
            JsonObject own = find(arr(s, u, "ownShifts"), "id", str(rq, "id"));
            JsonObject open = find(arr(s, u, "openShifts"), "id", str(rq, "id"));
            if (own != null) list.add(shiftOut(own, 0));
            else if (open != null) list.add(shiftOut(open, 1));
            return ok(withList(list));
        });
        s.on("/Api/WebClient/setSchichtRecognizedV2", (rq, u) -> {
            JsonObject sh = find(arr(s, u, "ownShifts"), "id", str(rq, "sId"));
            if (sh == null) return reply(-2, "Diese Schicht ist Ihnen nicht zugeordnet.", null);
            sh.addProperty("acknowledged", num(rq, "iV") == 1 ? 1 : 0);
            return ok(null);
        });
        s.on("/Api/WebClient/setOffeneSchichtStatusV2", (rq, u) -> {
            JsonObject sh = find(arr(s, u, "openShifts"), "id", str(rq, "sID"));
            if (sh == null) return reply(-2, "Diese Schicht ist nicht mehr offen.", null);
            sh.addProperty("applied", num(rq, "iV") == 1 ? 1 : 0);
            return ok(null);
        });
        s.on("/Api/WebClient/getEinsatzAdress", (rq, u) -> {
            JsonObject a = find(arr(s, u, "assignments"), "EinsID", str(rq, "EinsatzID"));
            if (a == null) a = find(arr(s, u, "assignments"), "KundenID", str(rq, "KundenID"));
            JsonArray list = a != null && a.has("addresses") ? a.getAsJsonArray("addresses") : new JsonArray();
            return reply(0, list.size() == 0 ? "Für diesen Einsatz ist keine Adresse hinterlegt." : "", withList(list));
        });
        s.on("/Api/WebClient/getVerfuegbarkeitsListeV3", (rq, u) -> {
            String[] texts = {"Verfügbar", "Nicht verfügbar", "Freier Tag", "Noch offen"};
            String[] colours = {"2E7D32", "C62828", "616161", "A15C00"};
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(s, u, "availability")) {
                JsonObject a = e.getAsJsonObject();
                if (!inRange(str(a, "date"), rq)) continue;
                int v = num(a, "Verfuegbar");
                JsonObject o = new JsonObject();
                o.addProperty("text", texts[v]);
                o.addProperty("targetdate", dmy(str(a, "date")));
                o.addProperty("Verfuegbar", String.valueOf(v));
                o.addProperty("farbcode", colours[v]);
                o.addProperty("von", str(a, "von"));
                o.addProperty("bis", str(a, "bis"));
                list.add(o);
            }
            return ok(withList(list));
        });
        s.on("/Api/WebClient/setVerfuegbarkeitV3", (rq, u) -> {
            String dt = str(rq, "dt");
            if (dt.length() != 8 || !str(rq, "von").startsWith(dt) || !str(rq, "bis").startsWith(dt)) {
                return reply(-2, "Bitte geben Sie einen gültigen Zeitraum an.", null);
            }
            if (str(rq, "bis").compareTo(str(rq, "von")) <= 0) {
                return reply(-2, "Das Ende muss nach dem Beginn liegen.", null);
            }
            JsonObject a = find(arr(s, u, "availability"), "date", dt);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("date", dt);
                arr(s, u, "availability").add(a);
            }
            a.addProperty("Verfuegbar", num(rq, "iV") == 1 ? 0 : 1);
            a.addProperty("von", str(rq, "von"));
            a.addProperty("bis", str(rq, "bis"));
            return ok(null);
        });
        s.on("/Api/WebClient/setFirstActivationRead", (rq, u) -> {
            if (u.has("Login")) u.getAsJsonObject("Login").addProperty("scrollOffset", 0);
            return ok(null);
        });

        // ---- assignments ----
        s.on("/Api/WebClient/getEinsatzauswahlListV2", (rq, u) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(s, u, "assignments")) {
                JsonObject a = e.getAsJsonObject();
                if (str(rq, "ListTyp").equals("1") || num(a, "mobile") == 1) {
                    JsonObject o = assignmentOut(a);
                    o.addProperty("Typ", "0");
                    o.addProperty("Caption", str(a, "KundenName"));
                    o.addProperty("Einsatz", str(a, "EinsName"));
                    o.addProperty("Position", str(a, "PosName"));
                    o.addProperty("Zeitraum", dmy(str(a, "from")) + " - " + dmy(str(a, "to")));
                    o.addProperty("istAbgelaufen", str(a, "to").compareTo(today()) < 0 ? "1" : "0");
                    list.add(o);
                }
            }
            if (list.size() == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("Typ", "-2");
                o.addProperty("Caption", "Keine Einsätze für die mobile Zeiterfassung vorhanden.");
                list.add(o);
            }
            return ok(withList(list));
        });
        s.on("/Api/WebClient/getEinsatzMeldungsListV3", (rq, u) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(s, u, "assignments")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("Typ", 0);
                o.addProperty("Caption", str(a, "EinsName"));
                o.addProperty("Position", str(a, "PosName"));
                o.addProperty("Von", dmy(str(a, "from")));
                o.addProperty("Bis", dmy(str(a, "to")));
                o.add("EinsDokList", docs(a, "documents"));
                o.addProperty("Arbeitszeit", str(a, "Arbeitszeit"));
                o.addProperty("TelNrNL", str(a, "TelNrNL"));
                o.add("EinsOnBoardList", docs(a, "onboarding"));
                o.add("EinsVidList", docs(a, "videos"));
                o.addProperty("EinsDokBtnTxt", "Dokumente");
                JsonArray details = new JsonArray();
                JsonObject d = assignmentOut(a);
                d.addProperty("Caption", str(a, "PosName"));
                d.addProperty("isCurrent", 1);
                details.add(d);
                o.add("Details", details);
                list.add(o);
            }
            return ok(withList(list));
        });
        s.on("/Api/WebClient/getRISEinsDokV1", (rq, u) -> {
            for (JsonElement e : arr(s, u, "assignments")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject doc = a.has("documents") ? find(a.getAsJsonArray("documents"), "DokID", str(rq, "EinsDokIDRIS")) : null;
                if (doc != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("file", str(doc, "file"));
                    o.addProperty("filename", str(doc, "DokName") + ".pdf");
                    return ok(o);
                }
            }
            return reply(-2, "Das Dokument wurde nicht gefunden.", null);
        });

        // ---- bookings ----
        s.on("/Api/WebClient/V1/getListenV2", (rq, u) -> {
            JsonObject a = assignment(s, u, str(rq, "EinsatzID"));
            if (a == null) return reply(-2, "Kein gültiger Einsatz ausgewählt.", null);
            JsonObject o = new JsonObject();
            o.add("ListSC", a.getAsJsonArray("ListSC"));
            o.add("ListRef", a.getAsJsonArray("ListRef"));
            return ok(o);
        });
        s.on("/Api/WebClient/getBuchungV4", (rq, u) -> {
            JsonObject a = assignment(s, u, str(rq, "EinsatzID"));
            if (a == null) return reply(-2, "Kein gültiger Einsatz ausgewählt.", null);
            JsonObject b;
            if (str(rq, "BuchungsID").isEmpty()) {
                b = new JsonObject();
                b.addProperty("buchid", "");
                b.addProperty("Kommt", "");
                b.addProperty("Geht", "");
                b.addProperty("Zieldatum", str(rq, "IniDate").isEmpty() ? today() : str(rq, "IniDate"));
            } else {
                JsonObject found = find(arr(s, u, "bookings"), "buchid", str(rq, "BuchungsID"));
                if (found == null) return reply(-2, "Die Buchung wurde nicht gefunden.", null);
                b = found.deepCopy();
                JsonObject sc = find(a.getAsJsonArray("ListSC"), "id", str(b, "Schichtcode_id"));
                b.addProperty("Schichtcode_bezeichnung", sc == null ? "" : str(sc, "aName"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("KundeHatGestochenePausen", str(a, "stampedBreaks"));
            o.add("Buchung", b);
            o.add("ListSC", a.getAsJsonArray("ListSC"));
            o.add("ListRef", a.getAsJsonArray("ListRef"));
            o.addProperty("EnableSchicht", a.getAsJsonArray("ListSC").size() > 0 ? "1" : "0");
            o.addProperty("EnableBestellRef", a.getAsJsonArray("ListRef").size() > 0 ? "1" : "0");
            return ok(o);
        });
        s.on("/Api/WebClient/editBuchungV3", (rq, u) -> {
            JsonObject a = assignment(s, u, str(rq, "EinsatzID"));
            if (a == null) return reply(-2, "Kein gültiger Einsatz ausgewählt.", null);
            JsonObject data = JsonParser.parseString(str(rq, "Data")).getAsJsonObject();
            String day = str(data, "Zieldatum");
            if (day.length() != 8 || canEdit(a, day) == 0) {
                return reply(503, "Für diesen Tag können keine Buchungen erfasst werden.", null);
            }
            String kommt = str(data, "Kommt"), geht = str(data, "Geht");
            if (kommt.length() != 14 || geht.length() != 14 || geht.compareTo(kommt) <= 0) {
                return reply(503, "Bitte geben Sie Kommen und Gehen an; Gehen muss nach Kommen liegen.", null);
            }
            if (minutes(data) < 0) {
                return reply(503, "Die Pausen sind länger als die Arbeitszeit.", null);
            }
            String id = str(data, "buchid").isEmpty() ? UUID.randomUUID().toString() : str(data, "buchid");
            data.addProperty("buchid", id);
            data.addProperty("EinsatzID", str(a, "EinsID"));
            JsonArray bookings = arr(s, u, "bookings");
            JsonObject old = find(bookings, "buchid", id);
            if (old != null) bookings.set(bookings.asList().indexOf(old), data);
            else bookings.add(data);
            return ok(null);
        });
        s.on("/Api/WebClient/getZeituebersichtListV4", (rq, u) -> {
            JsonObject a = assignment(s, u, str(rq, "EinsatzID"));
            if (a == null) return reply(-2, "Kein gültiger Einsatz ausgewählt.", null);
            JsonArray days = new JsonArray(), cfg = new JsonArray(), bookings = arr(s, u, "bookings");
            LocalDate from = LocalDate.parse(str(rq, "von"), YMD), to = LocalDate.parse(str(rq, "bis"), YMD);
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                String day = d.format(YMD);
                JsonObject c = new JsonObject();
                c.addProperty("targetdate", d.format(DMY));
                c.addProperty("canEdit", canEdit(a, day));
                c.addProperty("AssignmentValid", day.compareTo(str(a, "from")) >= 0 && day.compareTo(str(a, "to")) <= 0 ? 1 : 0);
                cfg.add(c);
                JsonArray rows = new JsonArray();
                int work = 0, pause = 0;
                String first = "", last = "";
                for (JsonElement e : bookings) {
                    JsonObject b = e.getAsJsonObject();
                    if (!str(b, "EinsatzID").equals(str(a, "EinsID")) || !str(b, "Zieldatum").equals(day)) continue;
                    rows.add(bookingRow(b, a, bookings));
                    work += worked(b, bookings);
                    pause += pauses(b);
                    if (first.isEmpty() || str(b, "Kommt").compareTo(first) < 0) first = str(b, "Kommt");
                    if (str(b, "Geht").compareTo(last) > 0) last = str(b, "Geht");
                }
                if (rows.size() == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("targetdate", d.format(DMY));
                o.addProperty("atitle", d.getDayOfWeek().getDisplayName(TextStyle.FULL, DE) + ", " + d.format(DMY));
                o.addProperty("avonbis", hm(first) + " - " + hm(last));
                o.addProperty("apause", hhmm(pause));
                o.addProperty("aaz", hhmm(work));
                o.addProperty("Typ", "1");
                o.addProperty("Tag", day);
                o.add("List", rows);
                days.add(o);
            }
            JsonObject o = withList(days);
            o.addProperty("KundeHatGestochenePausen", str(a, "stampedBreaks"));
            o.add("ListAssignmentCfg", cfg);
            return ok(o);
        });
        s.on("/Api/WebClient/V1/getBuchungsdetailsV2", (rq, u) -> {
            JsonObject a = assignment(s, u, str(rq, "EinsatzID"));
            if (a == null) return reply(-2, "Kein gültiger Einsatz ausgewählt.", null);
            JsonArray rows = new JsonArray(), bookings = arr(s, u, "bookings");
            int work = 0, pause = 0;
            for (JsonElement e : bookings) {
                JsonObject b = e.getAsJsonObject();
                if (!str(b, "EinsatzID").equals(str(a, "EinsID")) || !str(b, "Zieldatum").equals(str(rq, "Zieldatum"))) continue;
                JsonObject row = bookingRow(b, a, bookings);
                row.addProperty("buchid", str(b, "buchid"));
                rows.add(row);
                work += worked(b, bookings);
                pause += pauses(b);
            }
            // The screen shows the first inner array of List (WorkTimeAdapter), like the timesheet's day.
            JsonArray day = new JsonArray();
            day.add(rows);
            JsonObject o = withList(day);
            o.addProperty("Farbe1", str(a, "colour"));
            o.addProperty("Farbe2", "F7F7F7");
            o.addProperty("Farbe3", "F7F7F7");
            o.addProperty("Arbeitszeit", hhmm(work) + " Std.");
            o.addProperty("Pause", hhmm(pause) + " Std.");
            o.addProperty("KundeHatGestochenePausen", str(a, "stampedBreaks").isEmpty() ? "0" : str(a, "stampedBreaks"));
            return ok(o);
        });

        // ---- clocking ----
        s.on("/Api/WebClient/getZeitErfassungUebersichtV3", (rq, u) -> {
            JsonObject a = assignment(s, u, str(rq, "EinsatzID"));
            if (a == null) return reply(-2, "Kein gültiger Einsatz ausgewählt.", null);
            int work = 0, pause = 0;
            String range = "", begins = "", pauseText = "";
            boolean running = false;
            String now = LocalDateTime.now().format(STAMP);
            JsonArray bookings = arr(s, u, "bookings");
            for (JsonElement e : bookings) {
                JsonObject b = e.getAsJsonObject();
                if (!str(b, "EinsatzID").equals(str(a, "EinsID")) || !str(b, "Zieldatum").equals(today())) continue;
                // The open booking's copy is closed at now, and so is its open pause.
                JsonObject closed = b.deepCopy();
                boolean clockedIn = str(b, "Geht").isEmpty();
                if (clockedIn) closed.addProperty("Geht", now);
                int open = openPause(b);
                if (open > 0) closed.addProperty("Pause" + open + "Dauer", String.valueOf(pauseUntil(b, open, now)));
                work += worked(closed, bookings);
                pause += pauses(closed);
                // A running work booking is the screen's booking; else the one that begins last.
                if (!isPause(b) && (clockedIn || !running && str(b, "Kommt").compareTo(begins) >= 0)) {
                    begins = str(b, "Kommt");
                    range = hm(begins) + " - " + hm(str(b, "Geht"));
                    running = clockedIn;
                }
                pauseText = open > 0 ? "Pause seit " + str(b, "Pause" + open + "Start") : pause > 0 ? hhmm(pause) + " Std." : "";
            }
            JsonObject o = new JsonObject();
            o.addProperty("ArbeitszeitSumme", hhmm(work));
            o.addProperty("PauseSumme", hhmm(pause));
            o.addProperty("BuchungVonBis", range);
            o.addProperty("Pause", pauseText);
            o.addProperty("EnablePausen", str(a, "stampedBreaks").equals("1") ? "1" : "0");
            o.addProperty("ShowList", a.getAsJsonArray("ListSC").size() > 1 || a.getAsJsonArray("ListRef").size() > 1 ? "1" : "0");
            return ok(o);
        });
        s.on("/Api/WebClient/buchenV2", (rq, u) -> {
            JsonObject a = assignment(s, u, str(rq, "EinsatzID"));
            if (a == null) return reply(-2, "Kein gültiger Einsatz ausgewählt.", null);
            String at = str(rq, "datumuhrzeit"), flag = str(rq, "flag");
            if (at.length() != 14) return reply(-2, "Ungültige Uhrzeit.", null);
            JsonObject open = null;
            for (JsonElement e : arr(s, u, "bookings")) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "EinsatzID").equals(str(a, "EinsID")) && str(b, "Geht").isEmpty()) open = b;
            }
            if (flag.equals("k")) {
                if (open != null) return reply(-2, "Sie sind bereits eingestempelt.", null);
                JsonObject b = new JsonObject();
                b.addProperty("buchid", str(rq, "BuchID").isEmpty() ? UUID.randomUUID().toString() : str(rq, "BuchID"));
                b.addProperty("EinsatzID", str(a, "EinsID"));
                b.addProperty("buchtyp", "0");
                b.addProperty("Zieldatum", at.substring(0, 8));
                b.addProperty("Kommt", at);
                b.addProperty("Geht", "");
                b.addProperty("Bestellref_id", str(rq, "refid"));
                JsonObject ref = find(a.getAsJsonArray("ListRef"), "ID", str(rq, "refid"));
                b.addProperty("Bestellref_nummer", ref == null ? "" : str(ref, "nummer"));
                b.addProperty("Bestellref_text", ref == null ? "" : str(ref, "aName"));
                JsonObject sc = find(a.getAsJsonArray("ListSC"), "nummer", str(rq, "schichtcode"));
                b.addProperty("Schichtcode_id", sc == null ? "" : str(sc, "id"));
                b.addProperty("Schichtcode_name", sc == null ? "" : str(sc, "nummer"));
                arr(s, u, "bookings").add(b);
                return ok(null);
            }
            if (open == null) return reply(-2, "Sie sind nicht eingestempelt.", null);
            int pauseNo = openPause(open);
            if (flag.equals("g")) {
                if (pauseNo > 0) return reply(-2, "Bitte beenden Sie zuerst Ihre Pause.", null);
                if (at.compareTo(str(open, "Kommt")) < 0) return reply(-2, "Gehen darf nicht vor Kommen liegen.", null);
                open.addProperty("Geht", at);
            } else if (flag.equals("kp")) {
                if (pauseNo > 0) return reply(-2, "Ihre Pause läuft bereits.", null);
                for (int i = 1; i <= 8; i++) {
                    if (str(open, "Pause" + i + "Start").isEmpty()) {
                        open.addProperty("Pause" + i + "Start", hm(at));
                        open.addProperty("Pause" + i + "Dauer", "");
                        return ok(null);
                    }
                }
                return reply(-2, "Es sind höchstens acht Pausen möglich.", null);
            } else if (flag.equals("gp")) {
                if (pauseNo == 0) return reply(-2, "Es läuft keine Pause.", null);
                open.addProperty("Pause" + pauseNo + "Dauer", String.valueOf(pauseUntil(open, pauseNo, at)));
            } else {
                return reply(-2, "Unbekannte Buchungsart.", null);
            }
            return ok(null);
        });
    }

    // ---- records ----

    /** The assignment's documents under the key, as the list shows them (a document's file is fetched by its id). */
    private static JsonArray docs(JsonObject a, String key) {
        JsonArray docs = new JsonArray();
        if (a.has(key)) {
            for (JsonElement d : a.getAsJsonArray(key)) {
                JsonObject doc = new JsonObject();
                for (String field : new String[] {"DokID", "DokName", "DokURL"}) doc.addProperty(field, str(d.getAsJsonObject(), field));
                docs.add(doc);
            }
        }
        return docs;
    }

    /** The onboarding document or video of one of the user's assignments with this id, or null. */
    static JsonObject onboardingDoc(StandInServer s, JsonObject u, String id) {
        for (JsonElement e : arr(s, u, "assignments")) {
            for (String key : new String[] {"onboarding", "videos"}) {
                JsonObject doc = e.getAsJsonObject().has(key) ? find(e.getAsJsonObject().getAsJsonArray(key), "DokID", id) : null;
                if (doc != null) return doc;
            }
        }
        return null;
    }

    /** The user's own shifts not yet confirmed (absences left out); also the badge count. */
    static JsonArray unconfirmedShifts(StandInServer s, JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(s, u, "ownShifts")) {
            JsonObject sh = e.getAsJsonObject();
            if (num(sh, "acknowledged") == 0 && num(sh, "istAbwesenheit") == 0) list.add(shiftOut(sh, 0));
        }
        return list;
    }

    /** The open shifts from today on; also the badge count. */
    static JsonArray openShifts(StandInServer s, JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(s, u, "openShifts")) {
            if (!str(e.getAsJsonObject(), "date").isEmpty()
                    && LocalDate.parse(str(e.getAsJsonObject(), "date"), YMD).isBefore(LocalDate.now())) continue;
            list.add(shiftOut(e.getAsJsonObject(), 1));
        }
        return list;
    }

    /** The user's array under "shifts" (created empty); the first use turns day offsets into dates. */
    private static JsonArray arr(StandInServer s, JsonObject user, String name) {
        JsonObject all = s.data().getAsJsonObject("shifts");
        String key = str(user, "UserName");
        if (!all.has(key)) all.add(key, new JsonObject());
        JsonObject mine = all.getAsJsonObject(key);
        if (!mine.has("prepared")) {
            mine.addProperty("prepared", true);
            for (String n : mine.keySet()) {
                if (mine.get(n).isJsonArray()) prepare(mine.getAsJsonArray(n));
            }
        }
        if (!mine.has(name)) mine.add(name, new JsonArray());
        return mine.getAsJsonArray(name);
    }

    private static void prepare(JsonArray list) {
        for (JsonElement e : list) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            for (String n : new String[] {"day", "fromDay", "toDay"}) {
                if (!o.has(n)) continue;
                String date = LocalDate.now().plusDays(o.get(n).getAsInt()).format(YMD);
                o.remove(n);
                o.addProperty(n.equals("day") ? "date" : n.replace("Day", ""), date);
            }
            if (o.has("Zieldatum") && o.has("date")) o.addProperty("Zieldatum", str(o, "date"));
            for (String n : new String[] {"Kommt", "Geht", "von", "bis"}) {
                if (str(o, n).length() == 4 && o.has("date")) {
                    o.addProperty(n, str(o, "date") + str(o, n) + (n.equals("Kommt") || n.equals("Geht") ? "00" : ""));
                }
            }
            for (String n : o.keySet()) {
                if (o.get(n).isJsonArray()) prepare(o.getAsJsonArray(n));
            }
        }
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject assignment(StandInServer s, JsonObject user, String id) {
        return id.isEmpty() ? null : find(arr(s, user, "assignments"), "EinsID", id);
    }

    private static JsonObject assignmentOut(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String n : new String[] {"EinsID", "KundenName", "KundenID", "VBName", "VBID", "PosName", "PosID", "EinsName", "Niederlassung", "Bestellref"}) {
            o.addProperty(n, str(a, n));
        }
        return o;
    }

    /** 1 if bookings may be entered for that day: inside the assignment and not in the future. */
    private static int canEdit(JsonObject a, String day) {
        return day.compareTo(str(a, "from")) >= 0 && day.compareTo(str(a, "to")) <= 0 && day.compareTo(today()) <= 0 ? 1 : 0;
    }

    /** A shift object with every key the adapters read; mode 0 own shifts, 1 open shifts. */
    private static JsonObject shiftOut(JsonObject sh, int mode) {
        JsonObject o = new JsonObject();
        for (String n : new String[] {"id", "aKundenName", "aName", "aText", "aFarbe", "Planday_Position", "Planday_Department",
                "Planday_Group", "Planday_Section", "Planday_Comment", "Planday_histo_Position", "Planday_histo_aDateF",
                "Planday_histo_Comment", "customer_id", "assignment_id", "Position"}) {
            o.addProperty(n, str(sh, n));
        }
        o.addProperty("targetdate", dmy(str(sh, "date")));
        o.addProperty("aDateF", dateText(sh));
        int ack = mode == 0 ? num(sh, "acknowledged") : 0;
        o.addProperty("plandaystate", sh.has("plandaystate") ? num(sh, "plandaystate") : 1);
        o.addProperty("istAbwesenheit", num(sh, "istAbwesenheit"));
        o.addProperty("istUnbestaetigt", mode == 0 && num(sh, "istAbwesenheit") == 0 ? 1 - ack : 0);
        o.addProperty("istMultishift", sh.has("List") ? 1 : 0);
        o.addProperty("HatExeptions", 0);
        o.addProperty("acknowledged", ack);
        o.addProperty("applied", mode == 0 ? ack : num(sh, "applied"));
        JsonArray days = new JsonArray();
        if (sh.has("List")) {
            for (JsonElement e : sh.getAsJsonArray("List")) {
                JsonObject d = e.getAsJsonObject(), od = new JsonObject();
                od.addProperty("aDateF", dateText(d).replaceFirst("^[^,]+, ", "")); // a day's text starts with dd.MM.yyyy
                od.addProperty("aName", str(d, "aName").isEmpty() ? str(sh, "aName") : str(d, "aName"));
                od.addProperty("aFarbe", str(sh, "aFarbe"));
                od.addProperty("Planday_Comment", str(d, "Planday_Comment"));
                od.addProperty("isDeleted", num(d, "isDeleted"));
                od.addProperty("Planday_histo_aDateF", "");
                od.addProperty("Planday_histo_Comment", "");
                days.add(od);
            }
        }
        o.add("List", days);
        return o;
    }

    /** E.g. "Mo., 03.06.2024, 06:00 - 14:00 Uhr". */
    private static String dateText(JsonObject sh) {
        LocalDate d = LocalDate.parse(str(sh, "date"), YMD);
        String text = d.getDayOfWeek().getDisplayName(TextStyle.SHORT, DE) + ", " + d.format(DMY);
        return str(sh, "start").isEmpty() ? text : text + ", " + str(sh, "start") + " - " + str(sh, "end") + " Uhr";
    }

    private static JsonObject bookingRow(JsonObject b, JsonObject a, JsonArray bookings) {
        JsonObject r = new JsonObject();
        r.addProperty("id", str(b, "buchid"));
        r.addProperty("typ", isPause(b) ? "1" : "0");
        r.addProperty("von", hm(str(b, "Kommt")));
        r.addProperty("bis", hm(str(b, "Geht")));
        r.addProperty("atitletyp", isPause(b) ? "Pause" : "Arbeitszeit");
        r.addProperty("pausemin", String.valueOf(pauses(b)));
        r.addProperty("azmin", String.valueOf(worked(b, bookings)));
        r.addProperty("abestref", str(b, "Bestellref_text"));
        r.addProperty("aFarbe1", str(a, "colour"));
        r.addProperty("aFarbe2", "F7F7F7");
        r.addProperty("aFarbe3", "F7F7F7");
        return r;
    }

    /** Worked minutes (Geht − Kommt − pauses); an open booking has no span yet. */
    private static int minutes(JsonObject b) {
        return span(b) - pauses(b);
    }

    /**
     * A booking's worked minutes, less the minutes of its day's pause bookings that lie within it;
     * never below 0.
     */
    private static int worked(JsonObject b, JsonArray bookings) {
        int work = Math.max(minutes(b), 0);
        if (isPause(b) || work == 0) return work;
        for (JsonElement e : bookings) {
            JsonObject p = e.getAsJsonObject();
            if (!isPause(p) || span(p) <= 0 || !str(p, "EinsatzID").equals(str(b, "EinsatzID"))
                    || !str(p, "Zieldatum").equals(str(b, "Zieldatum"))) continue;
            String from = later(str(b, "Kommt"), str(p, "Kommt")), to = earlier(str(b, "Geht"), str(p, "Geht"));
            work -= Math.max(0, between(from, to));
        }
        return Math.max(work, 0);
    }

    private static String later(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    private static String earlier(String a, String b) {
        return a.compareTo(b) <= 0 ? a : b;
    }

    private static boolean isPause(JsonObject b) {
        return str(b, "buchtyp").equals("1");
    }

    /** Pause minutes: a pause booking's (buchtyp 1) whole span, else its stamped pauses. */
    private static int pauses(JsonObject b) {
        if (isPause(b)) return span(b);
        int sum = 0;
        for (int i = 1; i <= 8; i++) {
            String m = str(b, "Pause" + i + "Dauer");
            if (!m.isEmpty()) sum += Integer.parseInt(m.trim());
        }
        return sum;
    }

    /** Minutes from Kommt to Geht; 0 while open. */
    private static int span(JsonObject b) {
        if (str(b, "Kommt").length() != 14 || str(b, "Geht").length() != 14) return 0;
        return between(str(b, "Kommt"), str(b, "Geht"));
    }

    /** Whole minutes between two stamps (yyyyMMddHHmmss), their seconds left out. */
    private static int between(String from, String to) {
        return (int) Duration.between(LocalDateTime.parse(from, STAMP).truncatedTo(ChronoUnit.MINUTES),
                LocalDateTime.parse(to, STAMP).truncatedTo(ChronoUnit.MINUTES)).toMinutes();
    }

    /** Minutes from the start of the booking's pause n (a time of the stamp's day) to the stamp; never below 0. */
    private static int pauseUntil(JsonObject b, int n, String stamp) {
        return Math.max(0, between(stamp.substring(0, 8) + str(b, "Pause" + n + "Start").replace(":", "") + "00", stamp));
    }

    /** The number of the pause that was started but not ended, or 0. */
    private static int openPause(JsonObject b) {
        for (int i = 1; i <= 8; i++) {
            if (!str(b, "Pause" + i + "Start").isEmpty() && str(b, "Pause" + i + "Dauer").isEmpty()) return i;
        }
        return 0;
    }

    // ---- small helpers ----

    private static JsonObject withList(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("List", list);
        return o;
    }

    private static int num(JsonObject o, String name) {
        String v = str(o, name);
        return v.isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    private static boolean inRange(String day, JsonObject rq) {
        return !day.isEmpty() && (str(rq, "von").isEmpty() || day.compareTo(str(rq, "von")) >= 0)
                && (str(rq, "bis").isEmpty() || day.compareTo(str(rq, "bis")) <= 0);
    }

    private static String today() {
        return LocalDate.now().format(YMD);
    }

    private static String dmy(String ymd) {
        return ymd.length() < 8 ? "" : LocalDate.parse(ymd.substring(0, 8), YMD).format(DMY);
    }

    /** "HH:mm" of a yyyyMMddHHmm(ss) stamp, "" when empty. */
    private static String hm(String stamp) {
        return stamp.length() < 12 ? "" : stamp.substring(8, 10) + ":" + stamp.substring(10, 12);
    }

    private static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
