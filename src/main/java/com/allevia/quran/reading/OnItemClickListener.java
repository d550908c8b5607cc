package com.allevia.quran.reading;

/**
 * Interface for handling click items
 */
public interface OnItemClickListener {
}
