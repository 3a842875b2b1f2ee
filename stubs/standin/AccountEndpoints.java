// Part of the stand-in of the app's server (see StandInServer): the endpoints of account (password reset and change, language, profile, push, badges, landing pages, terms, error log).
package standin;

import static standin.StandInServer.ok;
import static standin.StandInServer.reply;
import static standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * The user's account records live under "account" → user name in data.json: Geburtsdatum
 * (yyyy-MM-dd; without it a reset shows a code to type back), EMail, CultureCode, Profil (extra
 * label/value rows), PasswortReset (the open forgot-password request, with the code "mailed"), Schwerbehinderung (isBeh, Grad, Merkzeichen), PushIds, NutzungAkzeptiert,
 * LandingPages and LandingPagesGelesen. Client errors go to "account" → "Fehlerprotokoll".
 */
final class AccountEndpoints {
    private static final String[] LANGUAGES = {"de-DE", "en", "tr-TR", "pl-PL"};
    private static final String[] LANGUAGE_NAMES = {"Deutsch", "Englisch", "Türkisch", "Polnisch"};
    private static final String[][] MERKZEICHEN = {
            {"G", "G – erheblich gehbehindert"}, {"aG", "aG – außergewöhnlich gehbehindert"},
            {"H", "H – hilflos"}, {"Bl", "Bl – blind"}, {"Gl", "Gl – gehörlos"},
            {"B", "B – Begleitung erforderlich"}, {"RF", "RF – Rundfunkbeitrag ermäßigt"}};

    private final Random random = new Random();
    private final StandInServer s;

    private AccountEndpoints(StandInServer s) {
        this.s = s;
    }

    static void register(StandInServer s) {
        AccountEndpoints a = new AccountEndpoints(s);
        s.onOpen("/Api/WebClient/getPasswortVergessenInfoV2", (q, u) -> a.resetInfo(str(q, "UserName")));
        s.onOpen("/Api/WebClient/V1/getPasswortVergessenInfo", (q, u) -> a.resetInfo(str(q, "UserName")));
        s.onOpen("/Api/WebClient/PasswortVergessenStep2V4", (q, u) -> a.resetStep2(q, false));
        s.onOpen("/Api/WebClient/V1/PasswortVergessenStep2", (q, u) -> a.resetStep2(q, true));
        s.onOpen("/Api/WebClient/PasswortSetzenV4", (q, u) -> a.resetSetPassword(q));
        s.on("/Api/WebClient/PasswortWechselV2", a::changePassword);
        s.on("/Api/Allgemein/setLanguageV1", a::setLanguage);
        s.on("/Api/WebClient/getProfileListeV3", (q, u) -> a.profile(u));
        s.on("/Api/WebClient/getPelneFen", (q, u) -> a.disability(u));
        s.on("/Api/WebClient/setPelneFen", a::setDisability);
        s.on("/Api/WebClient/V1/RegisterWebclientPushV2", a::registerPush);
        s.on("/Api/WebClient/V1/getBadgesV2", (q, u) -> a.badges(u));
        s.on("/Api/Allgemein/V1/setLandingPageReadV2", a::landingPageRead);
        s.on("/Api/WebClient/setDisclaimerAccept", a::acceptTerms);
        s.onOpen("/Api/Allgemein/LogClientError", (q, u) -> a.logError(q));
    }

    /** The user's account record (made empty on first use). */
    private JsonObject record(JsonObject user) {
        JsonObject account = s.data().getAsJsonObject("account");
        String name = str(user, "UserName");
        if (!account.has(name)) account.add(name, new JsonObject());
        return account.getAsJsonObject(name);
    }

    private static String decode(String b64url) {
        String b64 = b64url.replace("_", "/").replace("-", "+").replace("!", "=").replaceAll("\\s", "");
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    private static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String code(String chars, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(chars.charAt(random.nextInt(chars.length())));
        return code.toString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.GERMANY).format(new Date());
    }

    // ---- forgot password (1.7–1.11) ----

    /**
     * typ 0: the birth date proves the user; typ 1 (no birth date stored): a code shown to type
     * back. The open reset is kept in the user's record as PasswortReset.
     */
    private JsonObject resetInfo(String userName) {
        JsonObject user = s.findUser(userName);
        if (user == null) return reply(-2, "Dieser Benutzername ist uns nicht bekannt.", null);
        boolean byBirthday = !str(record(user), "Geburtsdatum").isEmpty();
        JsonObject reset = new JsonObject();
        reset.addProperty("SessionRequestID", UUID.randomUUID().toString());
        reset.addProperty("typ", byBirthday ? 0 : 1);
        reset.addProperty("hsh", byBirthday ? "" : code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6));
        record(user).add("PasswortReset", reset);
        return ok(reset.deepCopy());
    }

    /** The user whose open reset has this id, or null. */
    private JsonObject resetUser(String requestId) {
        for (JsonElement e : s.data().getAsJsonArray("users")) {
            JsonObject reset = record(e.getAsJsonObject()).getAsJsonObject("PasswortReset");
            if (reset != null && !requestId.isEmpty() && str(reset, "SessionRequestID").equals(requestId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Checks the birth-date hash (sha256 hex of "yyyy!MM&ddc") or the typed-back code. V4 then
     * "mails" a confirmation code (BestCode) for the new password; the old V1 sets a temporary
     * password and names it in ErrorText.
     */
    private JsonObject resetStep2(JsonObject q, boolean v1) throws Exception {
        JsonObject user = resetUser(str(q, "SessionID"));
        if (user == null || (!v1 && !str(q, "usr").equalsIgnoreCase(str(user, "UserName")))) {
            return reply(-2, "Die Anfrage ist abgelaufen. Bitte beginnen Sie erneut.", null);
        }
        JsonObject reset = record(user).getAsJsonObject("PasswortReset");
        String expected = str(reset, "hsh");
        if (reset.get("typ").getAsInt() == 0) {
            String[] d = str(record(user), "Geburtsdatum").split("-");
            expected = sha256Hex(d[0] + "!" + d[1] + "&" + d[2] + "c");
        }
        if (!expected.equalsIgnoreCase(str(q, "hsh").trim())) {
            return reply(-2, "Die Angaben stimmen nicht mit unseren Daten überein.", null);
        }
        if (v1) {
            record(user).remove("PasswortReset");
            String temporary = code("abcdefghijkmnpqrstuvwxyz23456789", 10);
            user.addProperty("Password", temporary);
            return reply(0, "Ihr vorläufiges Passwort lautet: " + temporary + "\nBitte ändern Sie es nach der Anmeldung.", null);
        }
        String bestCode = code("0123456789", 6);
        reset.addProperty("BestCode", bestCode);
        JsonObject obj = new JsonObject();
        obj.addProperty("typ", 1);
        obj.addProperty("BestCode", bestCode);
        obj.addProperty("CheckLevel", 1);
        String mail = str(record(user), "EMail");
        return reply(0, "Wir haben Ihnen einen Bestätigungscode"
                + (mail.isEmpty() ? "" : " an " + mail) + " gesendet. Bitte geben Sie ihn ein.", obj);
    }

    private JsonObject resetSetPassword(JsonObject q) {
        JsonObject user = s.findUser(str(q, "usr"));
        JsonObject reset = user == null ? null : record(user).getAsJsonObject("PasswortReset");
        if (reset == null || str(reset, "BestCode").isEmpty() || !str(reset, "BestCode").equals(str(q, "keyfield"))) {
            return reply(-2, "Der Bestätigungscode ist ungültig oder abgelaufen.", null);
        }
        String password = decode(str(q, "pwd"));
        if (password.length() < 8) return reply(-2, "Das Passwort muss mindestens 8 Zeichen lang sein.", null);
        record(user).remove("PasswortReset");
        user.addProperty("Password", password);
        return reply(0, "Ihr Passwort wurde geändert. Sie können sich jetzt mit dem neuen Passwort anmelden.", null);
    }

    // ---- change password (1.12) ----

    /** A wrong current password is a failed attempt (Code 1); mistakes in the new one are input errors (-2). */
    private JsonObject changePassword(JsonObject q, JsonObject user) {
        String old = decode(str(q, "oldPassword"));
        String fresh = decode(str(q, "newPassword"));
        if (!old.equals(str(user, "Password"))) return reply(1, "Das aktuelle Passwort ist falsch.", null);
        if (!fresh.equals(decode(str(q, "newPasswordConfirm")))) {
            return reply(-2, "Die beiden neuen Passwörter stimmen nicht überein.", null);
        }
        if (fresh.length() < 8) return reply(-2, "Das neue Passwort muss mindestens 8 Zeichen lang sein.", null);
        if (fresh.equals(old)) return reply(-2, "Das neue Passwort muss sich vom bisherigen unterscheiden.", null);
        user.addProperty("Password", fresh);
        // Home stops asking for a change (PassWChangeState in the user's home record).
        JsonElement home = s.data().getAsJsonObject("home").get(str(user, "UserName"));
        if (home != null && home.getAsJsonObject().has("Homepage")) {
            home.getAsJsonObject().getAsJsonObject("Homepage").addProperty("PassWChangeState", 0);
        }
        return reply(0, "Ihr Passwort wurde erfolgreich geändert.", null);
    }

    // ---- language, profile, disability status (22) ----

    private JsonObject setLanguage(JsonObject q, JsonObject user) {
        String culture = str(q, "NewCultureCode");
        for (String language : LANGUAGES) {
            if (language.equals(culture)) {
                record(user).addProperty("CultureCode", culture);
                return ok(null);
            }
        }
        return reply(-2, "Diese Sprache wird nicht unterstützt.", null);
    }

    private static JsonObject row(String name, String value, String type) {
        JsonObject row = new JsonObject();
        row.addProperty("Name", name);
        row.addProperty("Bezeichunung", value);
        row.addProperty("Value", type);
        return row;
    }

    /** Name, personnel number and assignment from the login data, the stored rows, language and disability status. */
    private JsonObject profile(JsonObject user) {
        JsonObject login = user.has("Login") ? user.getAsJsonObject("Login") : new JsonObject();
        JsonObject rec = record(user);
        JsonArray list = new JsonArray();
        list.add(row("Name:", str(login, "userName"), "0"));
        list.add(row("Personalnummer:", str(login, "employeeId"), "0"));
        if (!str(login, "einsatzName").isEmpty()) list.add(row("Einsatz:", str(login, "einsatzName"), "0"));
        if (rec.has("Profil")) {
            for (JsonElement e : rec.getAsJsonArray("Profil")) {
                JsonObject r = e.getAsJsonObject();
                list.add(row(str(r, "Name"), str(r, "Bezeichunung"), "0"));
            }
        }
        String culture = str(rec, "CultureCode").isEmpty() ? "de-DE" : str(rec, "CultureCode");
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(culture)) list.add(row("Sprache:", LANGUAGE_NAMES[i], "0"));
        }
        list.add(row("Schwerbehinderung:", disabilityText(rec), "10"));
        JsonObject obj = new JsonObject();
        obj.add("List", list);
        return ok(obj);
    }

    private static String disabilityText(JsonObject rec) {
        JsonObject d = rec.getAsJsonObject("Schwerbehinderung");
        if (d == null || str(d, "isBeh").isEmpty()) return "Keine Angabe";
        if (!str(d, "isBeh").equals("1")) return "Nein";
        return "Ja, GdB " + str(d, "Grad") + (str(d, "Merkzeichen").isEmpty() ? "" : " (" + str(d, "Merkzeichen") + ")");
    }

    private JsonObject disability(JsonObject user) {
        JsonObject d = record(user).getAsJsonObject("Schwerbehinderung");
        JsonObject obj = new JsonObject();
        obj.addProperty("isBeh", d == null || str(d, "isBeh").isEmpty() ? "0" : str(d, "isBeh"));
        obj.addProperty("Grad", d == null ? "" : str(d, "Grad"));
        obj.addProperty("Merkzeichen", d == null ? "" : str(d, "Merkzeichen"));
        JsonArray grades = new JsonArray();
        for (int g = 20; g <= 100; g += 10) {
            JsonObject item = new JsonObject();
            item.addProperty("Text", "GdB " + g);
            item.addProperty("Value", String.valueOf(g));
            grades.add(item);
        }
        JsonArray marks = new JsonArray();
        for (String[] m : MERKZEICHEN) {
            JsonObject item = new JsonObject();
            item.addProperty("Text", m[1]);
            item.addProperty("Value", m[0]);
            marks.add(item);
        }
        obj.add("ListGrade", grades);
        obj.add("ListMerkmale", marks);
        return ok(obj);
    }

    /** "Yes" needs a degree; an answer from the start-up question stops it being asked again. */
    private JsonObject setDisability(JsonObject q, JsonObject user) {
        boolean yes = str(q, "isBeh").equals("1");
        if (yes && (str(q, "Grad").isEmpty() || str(q, "Grad").equals("0"))) {
            return reply(-2, "Bitte geben Sie den Grad der Behinderung an.", null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("isBeh", yes ? "1" : "0");
        d.addProperty("Grad", yes ? str(q, "Grad") : "");
        d.addProperty("Merkzeichen", yes ? str(q, "Merkzeichen") : "");
        d.addProperty("Datum", now("dd.MM.yyyy"));
        record(user).add("Schwerbehinderung", d);
        if (user.has("Login")) user.getAsJsonObject("Login").addProperty("launchCount", 0);
        return reply(0, "Vielen Dank, Ihre Angaben wurden gespeichert.", null);
    }

    // ---- push, badges (1.5, 1.6) ----

    private JsonObject registerPush(JsonObject q, JsonObject user) {
        String pushId = str(q, "PushId");
        if (pushId.isEmpty()) return reply(-2, "Es wurde keine Push-ID übermittelt.", null);
        JsonObject rec = record(user);
        if (!rec.has("PushIds")) rec.add("PushIds", new JsonArray());
        JsonArray ids = rec.getAsJsonArray("PushIds");
        if (!ids.contains(new JsonPrimitive(pushId))) ids.add(pushId);
        return ok(null);
    }

    /**
     * What the user has not seen yet: news and tasks counted as the home reply counts them, and
     * the user's own unconfirmed and the open shifts, as their lists show them.
     */
    private JsonObject badges(JsonObject user) {
        JsonObject home = HomeEndpoints.homepage(s, user, HomeEndpoints.home(s, user)).getAsJsonObject("Obj");
        int news = home.get("NewNewsCount").getAsInt();
        int tasks = home.get("NewAufgabenCount").getAsInt();
        int unconfirmed = ShiftEndpoints.unconfirmedShifts(s, user).size();
        int open = ShiftEndpoints.openShifts(s, user).size();
        JsonObject obj = new JsonObject();
        obj.addProperty("NewNewsCount", news);
        obj.addProperty("NewAufgabenCount", tasks);
        obj.addProperty("planday_unbestaetigte_schichten", unconfirmed);
        obj.addProperty("planday_offene_schichten", open);
        obj.addProperty("NewBadgeCountTotal", news + tasks + unconfirmed + open);
        return ok(obj);
    }

    // ---- landing pages (2.7) ----

    /**
     * The home reply's "lp": the user's landing pages not read yet, as {"List": [...]}, or null
     * when there are none (for the home endpoint).
     */
    static JsonObject unreadLandingPages(StandInServer s, JsonObject user) {
        JsonObject rec = new AccountEndpoints(s).record(user);
        if (!rec.has("LandingPages")) return null;
        JsonArray read = rec.has("LandingPagesGelesen") ? rec.getAsJsonArray("LandingPagesGelesen") : new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement e : rec.getAsJsonArray("LandingPages")) {
            if (!read.contains(e.getAsJsonObject().get("landingpage_id"))) list.add(e);
        }
        if (list.size() == 0) return null;
        JsonObject lp = new JsonObject();
        lp.add("List", list);
        return lp;
    }

    private JsonObject landingPageRead(JsonObject q, JsonObject user) {
        JsonObject rec = record(user);
        String id = str(q, "LandingPageID");
        boolean known = false;
        if (rec.has("LandingPages")) {
            for (JsonElement e : rec.getAsJsonArray("LandingPages")) {
                known |= str(e.getAsJsonObject(), "landingpage_id").equals(id);
            }
        }
        if (!known) return reply(-2, "Diese Seite ist nicht bekannt.", null);
        if (!rec.has("LandingPagesGelesen")) rec.add("LandingPagesGelesen", new JsonArray());
        if (!rec.getAsJsonArray("LandingPagesGelesen").contains(new JsonPrimitive(id))) {
            rec.getAsJsonArray("LandingPagesGelesen").add(id);
        }
        return ok(null);
    }

    // ---- terms, error log (23, 24) ----

    private JsonObject acceptTerms(JsonObject q, JsonObject user) {
        if (!str(q, "status").equals("1")) return reply(-2, "Bitte bestätigen Sie die Nutzungsbedingungen.", null);
        record(user).addProperty("NutzungAkzeptiert", now("dd.MM.yyyy HH:mm"));
        return ok(null);
    }

    private JsonObject logError(JsonObject q) {
        JsonObject account = s.data().getAsJsonObject("account");
        if (!account.has("Fehlerprotokoll")) account.add("Fehlerprotokoll", new JsonArray());
        JsonObject entry = new JsonObject();
        entry.addProperty("Zeit", now("dd.MM.yyyy HH:mm:ss"));
        entry.addProperty("SessionID", str(q, "SessionID"));
        entry.addProperty("Text", decode(str(q, "ErrorText")));
        account.getAsJsonArray("Fehlerprotokoll").add(entry);
        return ok(null);
    }
}
