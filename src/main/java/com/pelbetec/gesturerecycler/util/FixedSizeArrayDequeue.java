/*
 * ArrayDeque capped at maxSize through offer: when it is full, the oldest head element is dropped
 * before the new one goes to the tail.
 */
package com.pelbetec.gesturerecycler.util;

import java.util.ArrayDeque;

/**
 * @Description: 自定义 固定大小的 ArrayDeque
 */

public class FixedSizeArrayDequeue<E> extends ArrayDeque<E> {

    public int maxSize;

    public FixedSizeArrayDequeue(int size) {
        super(size);
        maxSize = size;
    }


    @Override
    public boolean offer(E e) {
        if (size() == maxSize) {
            removeFirst();
        }
        return super.offer(e);
    }
}
