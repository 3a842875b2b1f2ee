/*
 * ItemSet is a final n0_2 subclass. Its constructor passes the given Items to the inherited a as a
 * list. b_5 and clone both produce a copy, and createReader returns a read-only snapshot built
 * from the result of c().
 */
package app.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import androidx.annotation.NonNull;

import s.n0_2;

public final class ItemSet extends n0_2 {

    public ItemSet(Item... items) {
        super();
        a(Arrays.asList(items));
    }

    public static ItemSet create() {
        return new ItemSet();
    }

    @Override
    public n0_2 b_5() {
        // The copy starts as an empty set and receives this set's c() result through a; clone
        // returns this same copy.
        n0_2 obj = create();
        obj.a(this.c());
        return obj;
    }

    @NonNull
    @Override
    public Object clone() {
        return b_5();
    }

    @NonNull
    public ItemSetReader createReader() {
        // The reader copies c() once, so later changes to this set do not appear in an existing
        // reader.
        return new ItemSetReader(this.c());
    }

    /**
     * Reader nur für den Zugriff auf die Werte innerhalb der ItemSet
     */
    public static final class ItemSetReader {

        private final List items;

        ItemSetReader(List list) {
            // Each item is passed to b_2.a before being kept in the reader's own list.
            items = new ArrayList<>();
            for (Object item : list) {
                android.support.v4.media.session.b_2.a(item);
                items.add(item);
            }
        }

        public List getItems() {
            // A fresh list is built on each call, so callers can modify it without affecting the
            // reader.
            ArrayList list = new ArrayList();
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }

            return list;
        }

        public List getNames() {
            ArrayList list = new ArrayList();
            Iterator iterator = items.iterator();
            if (iterator.hasNext()) {
                android.support.v4.media.session.b_2.a(iterator.next());
                throw null;
            }

            return list;
        }

        public List getValues() {
            ArrayList list = new ArrayList();
            Iterator iterator = items.iterator();
            if (iterator.hasNext()) {
                android.support.v4.media.session.b_2.a(iterator.next());
                throw null;
            }

            return list;
        }

        public List getLabels() {
            ArrayList list = new ArrayList();
            Iterator iterator = items.iterator();
            if (iterator.hasNext()) {
                android.support.v4.media.session.b_2.a(iterator.next());
                throw null;
            }

            return list;
        }
    }
}
