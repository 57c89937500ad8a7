package com.solsatra.glads;

/**
 * Indexed with gender - 1: 0 sends no gender, 1 sends male, 2 sends female.
 */
final class GenderMapping {
    static final int[] genderCases = { 0, 1, 2 };
}
