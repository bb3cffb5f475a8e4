/*
 * Keeps a list capped at maxSize with the newest items first. Plain add and addAll insert at the
 * front, and anything pushed past the cap is cut from the tail right after the insert. A maxSize
 * of -1 turns the cap off.
 */
package com.miretix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 固定大小的ArrayList
 */
public class FixedSizeList<E> extends ArrayList<E> {

    private int maxSize;

    public FixedSizeList() {
        maxSize = -1;
    }

    public FixedSizeList(int maxSize) {
        this.maxSize = maxSize;
    }

    private FixedSizeList(Collection<? extends E> c) {
        super(c);
    }

    @Override
    public boolean add(E e) {
        add(0, e);
        return true;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        trimAfterAdd();
    }

    private void trimAfterAdd() {
        // One insert grows the list by one, so dropping the single element at index maxSize
        // restores the cap. For example, with a cap of 3, adding d to [c,b,a] gives [d,c,b,a] and
        // then a is dropped.
        if (maxSize != -1 && size() > maxSize) {
            remove(maxSize);
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return addAll(0, c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        boolean added = super.addAll(index, c);
        trimAfterAddAll();
        return added;
    }

    private void trimAfterAddAll() {
        int end = size();
        if (maxSize != -1 && end > maxSize) {
            removeRange(maxSize, end);
        }
    }

    public List<E> reverse() {
        Collections.reverse(this);
        return this;
    }
}
