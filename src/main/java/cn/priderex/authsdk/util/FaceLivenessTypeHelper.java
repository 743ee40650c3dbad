/*
 * Serializable holder for a chosen action list plus a picker for it; getRandomLiveness shuffles
 * all six actions and keeps the first count, so no action repeats.
 */
package cn.priderex.authsdk.util;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * The actions a liveness check asks for, in order, handed to the liveness screen as the "data"
 * extra. Actions: 0 blink, 1 open mouth, 2 turn left, 3 turn right, 4 raise head, 5 lower head.
 */
public class FaceLivenessTypeHelper implements Serializable {

    private static final int ACTION_COUNT = 6;

    private int[] faceLiveness;

    public void setFaceLiveness(int[] faceLiveness) {
        this.faceLiveness = faceLiveness;
    }

    public int[] getFaceLiveness() {
        return faceLiveness;
    }

    /** count different actions (1 to 6) in random order. */
    public static int[] getRandomLiveness(int count) {
        int[] actions = new int[ACTION_COUNT];
        for (int i = 0; i < ACTION_COUNT; i++) {
            actions[i] = i;
        }
        SecureRandom random = new SecureRandom();
        // Fisher-Yates shuffle from the end: each position i swaps with a random j in 0..i, so
        // every order is equally likely.
        for (int i = ACTION_COUNT - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = actions[i];
            actions[i] = actions[j];
            actions[j] = swap;
        }
        // count above 6 makes arraycopy throw and a negative count fails at array creation; 0
        // gives an empty list.
        int[] picked = new int[count];
        System.arraycopy(actions, 0, picked, 0, count);
        return picked;
    }
}
