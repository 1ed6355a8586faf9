/*
 * Null-tolerant helpers for lists, arrays and iterables, driven by two callbacks: Matcher2 decides
 * whether an element matches, and IndexedConsumer receives the size, index and element during
 * iteration. Null or empty inputs do not throw; depending on the method, they yield 0, -1, null,
 * false, an empty list or no callbacks. The nested ArrayWrapper, built by ofArray or ofInt, offers
 * membership and removal operations over a single array or a single int. Matchers run in list
 * order except in the methods that walk backwards, so any side effects in callbacks follow that
 * order.
 */
package com.ximalaya.kidknowledge.utils;

import androidx.annotation.Nullable;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 集合工具类
 * {@link java.util.Collection}
 */
public class CollectionUtils {

    /**
     * Walks from the end so that removing index i never shifts elements not yet visited; returns
     * the number removed. The list must support remove.
     */
    public static <E> int removeIf(List<E> list, Matcher2<E> matcher){
        int count = 0;
        if (list != null && !list.isEmpty()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                E e = list.get(i);
                if (matcher.compare(e)) {
                    list.remove(i);
                    count++;
                }
            }
        }
        return count;
    }

    public static <E> boolean anyMatch(List<E> list, Matcher2<E> matcher){
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                E e = list.get(i);
                if (matcher.compare(e)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * count is the size taken before the loop and is passed unchanged on every call, while indexes
     * run from count-1 down to 0.
     */
    public static <E> void forEachReverse(List<E> list, IndexedConsumer<E> consumer) {
        if (list != null && !list.isEmpty()) {
            int count = list.size();
            for (int i = count - 1; i >= 0; i--) {
                E e = list.get(i);
                consumer.accept(count, i, e);
            }
        }
    }

    public static <E> void forEachIndexed(@Nullable List<E> list, IndexedConsumer<E> consumer) {
        if (list != null && !list.isEmpty()) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                E e = list.get(i);
                consumer.accept(count, i, e);
            }
        }
    }

    public static <E> void forEachArray(E[] array, IndexedConsumer<E> consumer) {
        if (array == null || array.length == 0) return;

        int count = array.length;
        for (int i = 0; i < count; i++) {
            E e = array[i];
            consumer.accept(count, i, e);
        }
    }

    public static void forEachInt(int[] ints, IndexedConsumer<Integer> consumer) {
        if (ints == null || ints.length == 0) return;

        int count = ints.length;
        for (int i = 0; i < count; i++) {
            Integer e = ints[i];
            consumer.accept(count, i, e);
        }
    }

    public static <E> int sizeOf(@Nullable Collection<E> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Always returns a new list rather than the input, and matches keep their original order.
     */
    public static <E> List<E> filterList(List<E> list, Matcher2<E> matcher) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<E> es = new ArrayList<>();
        for (int i = 0, count = list.size(); i < count; i++) {
            E e = list.get(i);
            if (matcher.compare(e)) {
                es.add(e);
            }
        }
        return es;
    }

    @Nullable
    public static <E> E findFirst(List<E> list, Matcher2<E> matcher) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (int j = 0, count = list.size(); j < count; j++) {
            E element = list.get(j);
            if (matcher.compare(element)) {
                return element;
            }
        }
        return null;
    }

    /**
     * 倒序查找第一个满足条件的元素
     */
    @Nullable
    public static <E> E findLast(List<E> list, Matcher2<E> matcher){
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (int j = list.size() - 1; j >= 0; j--) {
            E element = list.get(j);
            if (matcher.compare(element)) {
                return element;
            }
        }
        return null;
    }

    /**
     * 返回满足第几个条件的元素
     * @param index 正数
     */
    @Nullable
    public static <E> E findNth(List<E> list, int index, Matcher2<E> matcher) {
        // index counts from zero among matching elements only. With matches at positions 1, 4 and
        // 6, index 1 returns the element at 4; a negative index, or one past the last match,
        // returns null.
        if (list == null || list.isEmpty()) {
            return null;
        }
        // matchCount holds the number of matches already skipped and rises only when a match is
        // not the one wanted.
        for (int j = 0, count = list.size(), matchCount = 0; j < count; j++) {
            E element = list.get(j);
            if (matcher.compare(element)) {
                if (matchCount == index) {
                    return element;
                } else {
                    matchCount++;
                }
            }
        }
        return null;
    }

    /**
     * Varargs let callers pass elements directly; a null element is handed to the matcher as it
     * is.
     */
    public static <E> E findInArray(Matcher2<E> matcher, E... list) {
        if (list == null || list.length == 0) {
            return null;
        }
        for (int j = 0, count = list.length; j < count;j++){
            E element = list[j];
            if(matcher.compare(element)){
                return element;
            }
        }
        return null;
    }

    /**
     * Stops at the first match, so later elements are never read.
     */
    public static <E> E findInIterable(Matcher2<E> matcher, Iterable<E> iterable) {
        if (iterable == null) {
            return null;
        }
        for (E element : iterable) {
            if (matcher.compare(element)) {
                return element;
            }
        }
        return null;
    }

    /**
     * 保持匹配，直到找到第一个符合条件的，找到，则返回索引。
     * @param matcher Matcher2
     * @return 索引
     */
    public static <E> int indexOfMatch(List<E> list, Matcher2<E> matcher){
        // -1 means that no element matched, or that the list was null or empty.
        if (list == null || list.isEmpty()) {
            return -1;
        }
        for (int i = 0, count = list.size(); i < count; i++) {
            E e = list.get(i);
            if (matcher.compare(e)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 倒序遍历列表，找到第一个匹配器符合条件的位置。
     * @return 索引
     */
    public static <E> int lastIndexOfMatch(List<E> list, Matcher2<E> matcher){
        if (list == null || list.isEmpty()) {
            return -1;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            E e = list.get(i);
            if (matcher.compare(e)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 计算有几个满足条件的数据
     */
    public static <E> int countMatches(Iterable<E> list, Matcher2<E> matcher) {
        // A null iterable counts as zero matches; otherwise every element is tested exactly once.
        if(list == null){
            return 0;
        }
        int count = 0;
        for (E e : list) {
            if(matcher.compare(e)){
                count++;
            }
        }
        return count;
    }

    public static <T> ArrayWrapper<T> ofArray(T... array){
        return new ArrayWrapper<>(array);
    }

    /**
     * Wraps a single int for containsAny; the array stays null, so removeItem on this wrapper
     * returns null.
     */
    public static ArrayWrapper ofInt(int value){
        return new ArrayWrapper(value);
    }

    /**
     * The factory methods fill either the array or the int, not both; each method reads only one
     * of them, and value stays 0 in an array wrapper.
     */
    public static class ArrayWrapper<T> {
        private T[] array;

        private int value;


        private ArrayWrapper(T[] array) {
            this.array = array;
        }

        private ArrayWrapper(int value) {
            this.value = value;
        }

        /**
         * True when any argument equals the wrapped int; for example, ofInt(3).containsAny(1, 3)
         * is true.
         */
        public boolean containsAny(int... array) {
            if(array == null || array.length == 0){
                return false;
            }
            for (int integer : array) {
                if(integer == value){
                    return true;
                }
            }
            return false;
        }

        /**
         * Writes into the wrapped array itself: matching entries, and entries that were already
         * null, are set to null. The remaining entries are then copied in order into a new array.
         * Example: [a, b, a, null] without a leaves removeCount at 1 and returns [b].
         */
        public T[] removeItem(T the){
            if(array == null || array.length == 0){
                return array;
            }
            int removeCount = array.length;
            for (int i = 0; i < array.length; i++) {
                // ObjectHelper.equals compares with == first and then calls equals on the
                // argument, so a null argument removes only null entries.
                if(array[i] == null || ObjectHelper.equals(the, array[i])){
                    array[i] = null;
                    removeCount--;
                }
            }

            T[] newArray;
            if(removeCount == 0){
                // copyOf keeps the runtime component type, so even the empty result has the same
                // array type as the wrapped array.
                newArray = Arrays.copyOf(array, 0);
            }else {
                newArray = Arrays.copyOf(array,removeCount);
                int newIndex = 0;
                for (T t : array) {
                    if(t != null){
                        newArray[newIndex] = t;
                        newIndex++;
                    }
                }
            }
            return newArray;
        }
    }

    /**
     * size is the length taken before iteration starts, which lets a consumer recognise the last
     * element (index == size - 1 in forward loops).
     */
    public interface IndexedConsumer<E>{
        void accept(int size, int index, E element);
    }

    public interface Matcher2<E>{
        boolean compare(E e);
    }

}
