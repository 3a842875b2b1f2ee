/*
 * Holds four public strings and a StatusColor for one row; the no-argument constructor leaves all
 * of them null.
 */
package dortavel.randstad.com.dortavel.classes;

import app.picker.StatusColor;

public class AbwesenheitRow {
    public String tvAbwesenheitZeitraumBis;
    public String tvAbwesenheitZeitraumVon;
    public String tvAbwesenheitGrund;
    public StatusColor  statusEnum;
    public String tvAbwesenheitFreeText;

    public AbwesenheitRow() {}

    /**
     * Von comes before Bis in the argument list, the reverse of the field declaration order, and
     * the free text is taken after the StatusColor.
     */
    public AbwesenheitRow(String AbwesenheitZeitraumVon,
            String AbwesenheitZeitraumBis,
            String AbwesenheitGrund, StatusColor statusEnum,
            String AbwesenheitFreeText) {
        super();
        this.tvAbwesenheitZeitraumVon = AbwesenheitZeitraumVon;
        this.tvAbwesenheitZeitraumBis = AbwesenheitZeitraumBis;
        this.tvAbwesenheitGrund = AbwesenheitGrund;
        this.tvAbwesenheitFreeText = AbwesenheitFreeText;
        this.statusEnum = statusEnum;
    }
}
