package com.iflytek.domain.http;

/**
 * An answer that carries a list; size() is the number of its items.
 */
public abstract class BaseListResult extends BaseResult {

    public abstract int size();
}
