// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.exception.DbException):
// a failed database operation of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
