/*
 * A mutable holder: id and name are fixed at construction, while setCounter accepts any int,
 * including negatives; the adapter lowers the counter only while it is above zero.
 */
package com.allevia.quran.werd.model;

/**
 * One dhikr: its text and how many times it is said. The counter is what a tap on the list counts
 * down.
 */
public class Product {

    private final int id;
    private final String name;
    private int counter;

    public Product(int id, String name, int counter) {
        this.id = id;
        this.name = name;
        this.counter = counter;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
