// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.exception;

/** Checked: wraps SQLite errors of DbUtils. */
public class DbException extends BaseException {

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
