// Stand-in for ActiveAndroid's Update query builder.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public class Update {
    private final Class<? extends Model> type;
    private String set, where;
    private String[] args = new String[0];
    private Object[] setArgs = new Object[0];

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Update set(String set, Object... args) {
        this.set = set;
        this.setArgs = args;
        return this;
    }

    public Update where(String clause, Object... args) {
        this.where = clause;
        this.args = toStrings(args);
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + ActiveAndroid.tableOf(type) + " SET " + set + (where == null ? "" : " WHERE " + where);
        Object[] all = new Object[setArgs.length + args.length];
        System.arraycopy(setArgs, 0, all, 0, setArgs.length);
        System.arraycopy(args, 0, all, setArgs.length, args.length);
        ActiveAndroid.getDatabase().execSQL(sql, all);
    }

    static String[] toStrings(Object[] values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) strings[i] = String.valueOf(values[i]);
        return strings;
    }
}
