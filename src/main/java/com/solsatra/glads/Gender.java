package com.solsatra.glads;

/**
 * The user's gender as sent with ad requests; 1-based, since the payload indexes GenderMapping
 * with it.
 */
final class Gender {
    static final int UNSPECIFIED = 1;
    static final int MALE = 2;
    static final int FEMALE = 3;
}
