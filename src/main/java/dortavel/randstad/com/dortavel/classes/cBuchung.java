/*
 * A flat record of public strings with no behavior. It holds an id and a type, Kommt and Geht,
 * eight numbered pairs of PauseNStart and PauseNDauer, id and text pairs for Bereich and
 * Bestellref, an id and a name for Schichtcode, plus Zieldatum and Bestellref_nummer. Every field
 * is null until assigned.
 */
package dortavel.randstad.com.dortavel.classes;

public class cBuchung {
    public String buchid;
    public String buchtyp;
    public String Kommt;
    public String Geht;
    public String Pause1Start;
    public String Pause1Dauer;
    public String Pause2Start;
    public String Pause2Dauer;
    public String Pause3Start;
    public String Pause3Dauer;
    public String Pause4Start;
    public String Pause4Dauer;
    public String Pause5Start;
    public String Pause5Dauer;
    public String Pause6Start;
    public String Pause6Dauer;
    public String Pause7Start;
    public String Pause7Dauer;
    public String Pause8Start;
    public String Pause8Dauer;
    public String Bereich_id;
    public String Bereich_text;
    public String Bestellref_id;
    public String Bestellref_text;
    public String Zieldatum;
    public String Schichtcode_id;
    public String Schichtcode_name;
    public String Bestellref_nummer;
}
