/*
 * Serializable query criteria that pair an optional filter value with a sort order and a sort
 * column index. Each constructor turns a String filter into lower case and a null order into
 * Order.NONE; setFilter lowercases in the same way. A sort index that is left out defaults to 0.
 */
package com.garrolor.dt.commons.quality.data;

import java.io.Serializable;

public class Criteria<FILTER_TYPE> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static enum Order {
        /**
         * toString returns the same text as the constant name; DESC, for example, gives "DESC".
         */
        ASC("ASC"), DESC("DESC"), NONE("NONE");

        private String name;

        private Order(final String val) {
            this.name = val;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private FILTER_TYPE filter;
    private Order sortOrder = Order.NONE;
    private int sortIndex;

    public Criteria(final FILTER_TYPE filter, final Order sortOrder, final int sortIndex) {
        // A String filter is stored lower-cased, so "MyMonitor" becomes "mymonitor". The cast to
        // FILTER_TYPE is erased and adds no runtime check.
        if (filter instanceof String) {
            this.filter = (FILTER_TYPE) ((String) filter).toLowerCase();
        } else {
            this.filter = filter;
        }
        if (sortOrder == null) {
            this.sortOrder = Order.NONE;
        } else {
            this.sortOrder = sortOrder;
        }
        this.sortIndex = sortIndex;
    }

    public Criteria(final FILTER_TYPE filter) {
        // A null filter leaves the field at its default null.
        if (filter == null) {
        } else if (filter instanceof String) {
            this.filter = (FILTER_TYPE) ((String) filter).toLowerCase();
        } else {
            this.filter = filter;
        }
        sortOrder = Order.NONE;
    }

    public Criteria(final Order sortOrder, final int sortIndex) {
        this.filter = null;
        if (sortOrder == null) {
            this.sortOrder = Order.NONE;
        } else {
            this.sortOrder = sortOrder;
        }
        this.sortIndex = sortIndex;
    }

    public Criteria(final Order sortOrder) {
        this.filter = null;
        if (sortOrder == null) {
            this.sortOrder = Order.NONE;
        } else {
            this.sortOrder = sortOrder;
        }
    }

    public Criteria() {
        this.filter = null;
        this.sortOrder = Order.NONE;
    }

    public final Order getSortOrder() {
        return sortOrder;
    }

    /**
     * Stores the order as given, without the null-to-NONE mapping that the constructors apply.
     */
    public final void setSortOrder(final Order sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final int getSortIndex() {
        return sortIndex;
    }

    public final void setSortIndex(final int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public final FILTER_TYPE getFilter() {
        return filter;
    }

    public final void setFilter(final FILTER_TYPE filter) {
        if (filter != null && filter instanceof String) {
            this.filter = (FILTER_TYPE) ((String) filter).toLowerCase();
        } else {
            this.filter = filter;
        }
    }
}
