/*
 * Six public string fields with no behavior; each one is null until it is assigned.
 */
package dortavel.randstad.com.dortavel.classes;

public class cAbwesenheit {
    public String abwesenheitid;
    public String von;
    public String bis;
    public String grund_id;
    public String grund_text;
    public String zusaetzlichertext;
}
