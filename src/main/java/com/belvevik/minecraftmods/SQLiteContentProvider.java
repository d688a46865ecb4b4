/*
 * Abstract ContentProvider base that keeps a private per-thread flag in a ThreadLocal.
 */
package com.belvevik.minecraftmods;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

    private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<Boolean>();

}
