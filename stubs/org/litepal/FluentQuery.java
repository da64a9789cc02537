/*
 * Stand-in for LitePal's FluentQuery (org.litepal.guolindev:core), the chained query the app
 * builds with LitePal.select(...) and LitePal.where(...). It runs the query on SQLite.
 */
package org.litepal;

import org.litepal.crud.DataHandler;
import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * Collects select, where, order, limit and offset, then runs them with find, findFirst,
 * findLast or count.
 */
public class FluentQuery {

    private String[] columns;
    private String[] conditions;
    private String orderBy;
    private Integer limit;
    private Integer offset;

    FluentQuery() {
    }

    /**
     * Columns to fill; the others stay at their defaults. "*" means all of them.
     */
    FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    /**
     * The SQL condition followed by its ? arguments.
     */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /**
     * An SQL order, e.g. "date desc".
     */
    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        this.offset = value;
        return this;
    }

    /**
     * The matching rows; an empty list when none match.
     */
    public <T> List<T> find(Class<T> modelClass) {
        synchronized (LitePalSupport.class) {
            return DataHandler.query(modelClass, columns, DataHandler.getWhereClause(conditions),
                    DataHandler.getWhereArgs(conditions), orderBy, limitClause(limit));
        }
    }

    /**
     * The first matching row, or null.
     */
    public <T> T findFirst(Class<T> modelClass) {
        synchronized (LitePalSupport.class) {
            List<T> list = DataHandler.query(modelClass, columns, DataHandler.getWhereClause(conditions),
                    DataHandler.getWhereArgs(conditions), orderBy, limitClause(1));
            return list.isEmpty() ? null : list.get(0);
        }
    }

    /**
     * The last matching row (by id, or in the given order), or null.
     */
    public <T> T findLast(Class<T> modelClass) {
        synchronized (LitePalSupport.class) {
            List<T> list;
            if (orderBy == null && limit == null && offset == null) {
                list = DataHandler.query(modelClass, columns, DataHandler.getWhereClause(conditions),
                        DataHandler.getWhereArgs(conditions), "id desc", "1");
                return list.isEmpty() ? null : list.get(0);
            }
            list = find(modelClass);
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    /**
     * Number of matching rows; select, order, limit and offset do not change it.
     */
    public int count(Class<?> modelClass) {
        synchronized (LitePalSupport.class) {
            return DataHandler.count(modelClass, DataHandler.getWhereClause(conditions),
                    DataHandler.getWhereArgs(conditions));
        }
    }

    private String limitClause(Integer count) {
        if (offset == null) {
            return count == null ? null : String.valueOf(count);
        }
        return offset + "," + (count == null ? Integer.MAX_VALUE : count);
    }
}
